package com.calsalia.basiclib.base.mvp;

/**
 * Model side of the MVP contracts (marker); BaseModel gives models the repository manager.
 */
public interface IModel {
}
