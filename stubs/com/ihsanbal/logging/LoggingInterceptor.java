/* Stand-in for ihsanbal LoggingInterceptor (not served by any registry): an okhttp Interceptor that
 * hands on to okhttp's HttpLoggingInterceptor and writes its lines to android.util.Log with the
 * chosen priority, under the request tag ("-->" lines) or the response tag ("<--" lines). */
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class LoggingInterceptor implements Interceptor {

    private final boolean loggable;
    private final HttpLoggingInterceptor delegate;

    private LoggingInterceptor(final Builder builder) {
        loggable = builder.loggable;
        // Lines come out in okhttp's HttpLoggingInterceptor format, not in the bordered blocks
        // that the library prints through its own printer.
        delegate = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            private String tag = builder.requestTag;

            @Override
            public void log(String message) {
                if (message.startsWith("-->")) {
                    tag = builder.requestTag;
                } else if (message.startsWith("<--")) {
                    tag = builder.responseTag;
                }
                Log.println(builder.priority, tag, message);
            }
        });
        delegate.setLevel(HttpLoggingInterceptor.Level.valueOf(builder.level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return loggable ? delegate.intercept(chain) : chain.proceed(chain.request());
    }

    public static class Builder {
        private boolean loggable;
        private Level level = Level.BASIC;
        private int priority = Log.INFO;
        private String requestTag = "LoggingI";
        private String responseTag = "LoggingI";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** android.util.Log priority, e.g. Log.INFO (4). */
        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
