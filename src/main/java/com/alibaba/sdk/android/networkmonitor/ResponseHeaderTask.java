// Stands for the network monitor's header dispatch task: records the sent request headers (kind 17).
package com.alibaba.sdk.android.networkmonitor;

import java.net.HttpURLConnection;

public final class ResponseHeaderTask {
    private ResponseHeaderTask() {
    }

    /**
     * Defers one onRequestHeadersEnd call for one connection. Only kind 17 acts; any other kind
     * makes run do nothing.
     */
    public static final class DispatchTask implements Runnable {
        private final int kind;
        private final HttpUrlConnectionInterceptor interceptor;
        private final HttpURLConnection connection;
        /**
         * The headers arrive already joined into one string by whoever builds the task; the task
         * passes that string on unchanged.
         */
        private final String headers;

        public DispatchTask(int kind, HttpUrlConnectionInterceptor interceptor, HttpURLConnection connection,
                            String headers) {
            this.kind = kind;
            this.interceptor = interceptor;
            this.connection = connection;
            this.headers = headers;
        }

        @Override
        public void run() {
            if (kind == 17) interceptor.onRequestHeadersEnd(connection, headers);
        }
    }
}
