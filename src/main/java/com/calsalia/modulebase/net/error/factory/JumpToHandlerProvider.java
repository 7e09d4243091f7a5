/*
 * Provider that returns a new JumpToHandler on every create() call, so each error gets its own
 * navigation handler.
 */
package com.calsalia.modulebase.net.error.factory;

import com.calsalia.modulebase.net.error.handler.IErrorHandler;
import com.calsalia.modulebase.net.error.handler.JumpToHandler;

public class JumpToHandlerProvider implements IErrorHandlerProvider {

    @Override
    public IErrorHandler create() {
        return new JumpToHandler();
    }
}
