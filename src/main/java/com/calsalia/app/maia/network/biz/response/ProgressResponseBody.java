/*
 * The first call to source() wraps the body's source in a counting ForwardingSource, and each read
 * through it is reported to the listener, including the end-of-body read.
 */
package com.calsalia.app.maia.network.biz.response;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载进度：reads the wrapped body unchanged and reports to the listener as its bytes are read.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody mResponseBody;
    private final HttpProgressListener mProgressListener;
    /**
     * Cached so every caller reads the same stream with one running count.
     */
    private BufferedSource mSource;

    public ProgressResponseBody(ResponseBody responseBody, HttpProgressListener progressListener) {
        mResponseBody = responseBody;
        mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mSource == null) {
            mSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // -1 marks the end and is not added, so read stays the byte total.
                    boolean done = count == -1;
                    if (!done) {
                        read += count;
                    }
                    if (mProgressListener != null) {
                        // Example: 10 bytes read at once, then the end, give (10, 10, false) and
                        // (10, 10, true). Done is reported only if the reader reaches the end. The
                        // length may be -1 when unknown.
                        mProgressListener.onProgress(read, contentLength(), done);
                    }
                    return count;
                }
            });
        }
        return mSource;
    }
}
