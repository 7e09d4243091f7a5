/*
 * Provider that returns a new ToastHandler on every create() call, so no handler instance is
 * shared between errors.
 */
package com.calsalia.modulebase.net.error.factory;

import com.calsalia.modulebase.net.error.handler.IErrorHandler;
import com.calsalia.modulebase.net.error.handler.ToastHandler;

public class ToastHandlerProvider implements IErrorHandlerProvider {

    @Override
    public IErrorHandler create() {
        return new ToastHandler();
    }
}
