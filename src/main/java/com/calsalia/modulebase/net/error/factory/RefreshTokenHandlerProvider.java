/*
 * Provider that returns a new RefreshTokenHandler on every create() call, so each refresh starts
 * from a fresh handler object.
 */
package com.calsalia.modulebase.net.error.factory;

import com.calsalia.modulebase.net.error.handler.IErrorHandler;
import com.calsalia.modulebase.net.error.handler.RefreshTokenHandler;

public class RefreshTokenHandlerProvider implements IErrorHandlerProvider{

    @Override
    public IErrorHandler create() {
        return new RefreshTokenHandler();
    }
}
