/*
 * Factory contract: each implementation's create() returns an IErrorHandler ready for the
 * dispatcher to call.
 */
package com.calsalia.modulebase.net.error.factory;

import com.calsalia.modulebase.net.error.handler.IErrorHandler;

public interface IErrorHandlerProvider {

    IErrorHandler create();

}
