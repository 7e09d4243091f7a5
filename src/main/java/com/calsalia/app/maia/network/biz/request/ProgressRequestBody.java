/*
 * While writeTo runs, the wrapped body writes through a counting ForwardingSink, so the count
 * rises by each chunk that reaches the real sink.
 */
package com.calsalia.app.maia.network.biz.request;

import com.calsalia.app.maia.base.common.http.HttpProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传进度：sends the wrapped body unchanged and reports to the listener as its bytes are written.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody mRequestBody;
    private final HttpProgressListener mProgressListener;

    public ProgressRequestBody(RequestBody requestBody, HttpProgressListener progressListener) {
        mRequestBody = requestBody;
        mProgressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // If the length is unknown (-1), done never becomes true.
        final long total = contentLength();
        // A new counter per call, so a repeated write of the body starts again from zero.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (mProgressListener != null) {
                    // Example: total 20000 written as 8192, 8192 and 3616 reports done false,
                    // false, then true.
                    mProgressListener.onProgress(written, total, written == total);
                }
            }
        });
        mRequestBody.writeTo(counting);
        // Flushing pushes the bytes still held in the buffer to the real sink before writeTo
        // returns, which also reports the last progress.
        counting.flush();
    }
}
