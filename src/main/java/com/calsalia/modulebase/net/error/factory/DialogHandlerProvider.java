/*
 * Provider that returns a new DialogHandler on every create() call, so no handler state carries
 * over between errors.
 */
package com.calsalia.modulebase.net.error.factory;

import com.calsalia.modulebase.net.error.handler.DialogHandler;
import com.calsalia.modulebase.net.error.handler.IErrorHandler;

public class DialogHandlerProvider implements IErrorHandlerProvider {

    @Override
    public IErrorHandler create() {
        return new DialogHandler();
    }
}
