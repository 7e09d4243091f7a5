package com.calsalia.app.maia.webkit;

import com.calsalia.app.maia.base.entity.ResultMessage;

/**
 * A handler that waits for the answer of a screen it started for a result.
 */
public interface IResultListener {

    void onResult(ResultMessage resultMessage);
}
