package com.calsalia.basiclib.base.mvp;

import com.calsalia.basiclib.data.manager.IRepositoryManager;

/**
 * Models get their Retrofit and cache services from the repository manager.
 */
public class BaseModel implements IModel {
    protected IRepositoryManager mRepositoryManager;

    public BaseModel(IRepositoryManager repositoryManager) {
        this.mRepositoryManager = repositoryManager;
    }
}
