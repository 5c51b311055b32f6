// Stands for the network monitor's event tasks: record steps of an HttpURLConnection on the monitor thread.
package com.alibaba.sdk.android.networkmonitor;

import java.net.HttpURLConnection;

/**
 * Holds only Runnable types; each task stores its arguments and makes one interceptor call when
 * run, so the step can run on another thread with the timestamp taken earlier.
 */
public final class EventTasks {
    private EventTasks() {
    }

    /** Kind 0: back to the foreground; otherwise: to the background. */
    public static final class AppStateTask implements Runnable {
        private final HttpUrlConnectionInterceptor interceptor;
        private final long timestamp;
        /**
         * 0 selects the first call in run; any other value selects the second, so only 0 is
         * special.
         */
        private final int kind;

        public AppStateTask(HttpUrlConnectionInterceptor interceptor, long timestamp, int kind) {
            this.interceptor = interceptor;
            this.timestamp = timestamp;
            this.kind = kind;
        }

        @Override
        public void run() {
            // Uses the timestamp captured at construction, not the time at which run executes.
            if (kind == 0) interceptor.dispatchBackgroundToForeground(timestamp);
            else interceptor.dispatchForegroundToBackground(timestamp);
        }
    }

    /** Kind 0: request body bytes start; otherwise: response body bytes start. */
    public static final class ConnectTask implements Runnable {
        private final HttpUrlConnectionInterceptor interceptor;
        private final HttpURLConnection connection;
        private final long timestamp;
        /**
         * The body length is passed to the interceptor unchanged with the start call.
         */
        private final long length;
        /**
         * Same rule: 0 means request and any other value means response.
         */
        private final int kind;

        public ConnectTask(HttpUrlConnectionInterceptor interceptor, HttpURLConnection connection, long timestamp,
                           long length, int kind) {
            this.interceptor = interceptor;
            this.connection = connection;
            this.timestamp = timestamp;
            this.length = length;
            this.kind = kind;
        }

        @Override
        public void run() {
            if (kind == 0) interceptor.recordRequestBodyStart(connection, timestamp, length);
            else interceptor.recordResponseBodyStart(connection, timestamp, length);
        }
    }

    /** Kind 0: request body end; otherwise: response body end. */
    public static final class RequestTask implements Runnable {
        private final HttpUrlConnectionInterceptor interceptor;
        private final HttpURLConnection connection;
        private final long timestamp;
        private final int kind;

        public RequestTask(HttpUrlConnectionInterceptor interceptor, HttpURLConnection connection, long timestamp, int kind) {
            this.interceptor = interceptor;
            this.connection = connection;
            this.timestamp = timestamp;
            this.kind = kind;
        }

        @Override
        public void run() {
            // Same 0-or-other split as the other tasks; there is no length here, because only the
            // end time is recorded.
            if (kind == 0) interceptor.recordRequestBodyEnd(connection, timestamp);
            else interceptor.recordResponseBodyEnd(connection, timestamp);
        }
    }
}
