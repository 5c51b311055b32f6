// Stands for the network monitor's request header task: adds one request header (kind 7) to the call's record.
package com.alibaba.sdk.android.networkmonitor;

import java.net.HttpURLConnection;

/**
 * This class only holds the nested task. The private constructor prevents instances.
 */
public final class RequestHeaderTask {
    private RequestHeaderTask() {
    }

    /**
     * Captures one header for one connection so it can be applied later on another thread. Nothing
     * else is done with the captured values.
     */
    public static final class UiDispatchTask implements Runnable {
        private final int kind;
        private final HttpUrlConnectionInterceptor interceptor;
        private final HttpURLConnection connection;
        private final String value;
        private final String name;

        public UiDispatchTask(int kind, HttpUrlConnectionInterceptor interceptor, HttpURLConnection connection,
                              String value, String name) {
            // The constructor takes value before name, and run passes them to appendHeader in that
            // same order.
            this.kind = kind;
            this.interceptor = interceptor;
            this.connection = connection;
            this.value = value;
            this.name = name;
        }

        @Override
        public void run() {
            // Any kind other than 7 makes run a no-op, so a task built with the wrong kind is
            // silently dropped.
            if (kind == 7) interceptor.appendHeader(connection, value, name);
        }
    }
}
