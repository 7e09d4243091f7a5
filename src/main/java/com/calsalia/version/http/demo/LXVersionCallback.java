/*
 * Binds the callback's result type to User and leaves the remaining abstract callback methods to
 * subclasses.
 */
package com.calsalia.version.http.demo;

import com.calsalia.version.http.Callback;

import okhttp3.Response;

public abstract class LXVersionCallback extends Callback<User> {

    @Override
    public User parseNetworkResponse(Response response, int id) {
        return null;
    }
}
