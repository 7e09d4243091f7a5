package com.calsalia.app.maia.base.common.http;

/**
 * 上传/下载进度回调。Called on the thread that moves the bytes, not on the main thread.
 */
public interface HttpProgressListener {

    /**
     * @param currentBytes bytes moved so far
     * @param totalBytes   the body's length, or -1 when it is not known
     * @param done         true once the whole body has been moved
     */
    void onProgress(long currentBytes, long totalBytes, boolean done);
}
