/*
 * Selection-screen model that only passes the repository manager to BaseModel. It adds no data
 * methods of its own.
 */
package com.calsalia.contact.mvp.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;
import com.calsalia.contact.mvp.contract.ContactSelectContact;

/**
 * 选择通讯录
 */
public class ContactSelectModel extends BaseModel implements ContactSelectContact.Model {

    public ContactSelectModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }

}
