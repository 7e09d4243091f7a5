/*
 * A package-private model with no members of its own; it only hands the repository manager to
 * BaseModel.
 */
package com.calsalia.modulebase.data.userinfo.data.model;

import com.calsalia.basiclib.base.mvp.BaseModel;
import com.calsalia.basiclib.data.manager.IRepositoryManager;

class UserInfoModel extends BaseModel {

    public UserInfoModel(IRepositoryManager repositoryManager) {
        super(repositoryManager);
    }
}
