/*
 * Declares empty view and model interfaces for contact selection that add nothing beyond IView and
 * IModel.
 */
package com.calsalia.contact.mvp.contract;

import com.calsalia.basiclib.base.mvp.IModel;
import com.calsalia.basiclib.base.mvp.IView;

/**
 * 选择联系人
 */
public interface ContactSelectContact {
    interface View extends IView {

    }

    interface Model extends IModel {

    }
}
