/*
 * Presenter for contact selection; it only hands its model and view to BasePresenter and adds no
 * behaviour of its own.
 */
package com.calsalia.contact.mvp.presenter;

import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.contact.mvp.contract.ContactSelectContact;

public class ContactSelectPresenter extends BasePresenter<ContactSelectContact.Model, ContactSelectContact.View> {

    public ContactSelectPresenter(ContactSelectContact.Model model, ContactSelectContact.View rootView) {
        super(model, rootView);
    }

}
