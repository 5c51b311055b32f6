/*
 * Tracks HttpURLConnection requests for the network monitor by keeping one HttpTransaction per
 * live connection in a map keyed by weak references, so tracking never keeps a connection alive.
 * The post* methods read the elapsed-realtime clock on the caller's thread and hand the event to
 * the monitor dispatcher's handler. The record* and append methods update the matching transaction
 * and do nothing when the connection has no record, for example when the call was not sampled.
 * Records leave the map through removeRecord or through the periodic stale sweep, which reports
 * them. App foreground and background changes are posted as tasks, and the dispatch methods stamp
 * each change on every open transaction.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sigmob.sdk.base.utils.TaskRunnable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpUrlConnectionInterceptor extends InterceptorHelper implements AppStateListener {
    /**
     * Holds at most one transaction per connection, since a second putRecord for the same
     * connection replaces the first; it is a plain HashMap with no locking of its own.
     */
    public final Map<WeakConnectionKey, HttpTransaction> records = new HashMap<>();

    /**
     * Registers the single instance with the monitor config, so foreground and background changes
     * reach onAppForeground and onAppBackground.
     */
    public HttpUrlConnectionInterceptor() {
        MonitorConfig.getInstance().addAppStateListener(this);
    }

    /**
     * The JVM creates the holder's instance on first access to Holder, so the listener
     * registration in the constructor happens at that point.
     */
    public static HttpUrlConnectionInterceptor getInstance() {
        return Holder.instance;
    }

    /**
     * Falls back to GET when the connection reports an empty method or the call throws, so callers
     * always get a non-empty method name.
     */
    public static String getMethod(HttpURLConnection huc) {
        try {
            String m = huc.getRequestMethod();
            if (!TextUtils.isEmpty(m)) {
                return m;
            }
        } catch (Throwable ignore) {
        }
        return "GET";
    }

    @Override
    public String getLogTag() {
        return "";
    }

    @Override
    public void putRecord(Object callKey, HttpTransaction record) {
        // Bridges the untyped keys used by InterceptorHelper to the connection-typed map methods;
        // a key that is not an HttpURLConnection throws ClassCastException.
        putRecord((HttpURLConnection) callKey, record);
    }

    @Override
    public HttpTransaction getRecord(Object callKey) {
        return getRecord((HttpURLConnection) callKey);
    }

    @Override
    public HttpTransaction removeRecord(Object callKey) {
        return removeRecord((HttpURLConnection) callKey);
    }

    // Drops records whose connection was collected or that are older than five minutes, reporting them.
    @Override
    public void cleanUpStaleRecords() {
        if (records.isEmpty()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // 300000 ms: with now at 400000, a record started at 50000 falls before the cutoff of
        // 100000, so it is dropped and reported.
        final long EXPIRE_MS = 5 * 60 * 1000L;
        Iterator<Map.Entry<WeakConnectionKey, HttpTransaction>> it = records.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<WeakConnectionKey, HttpTransaction> entry = it.next();
            HttpTransaction record = entry.getValue();
            // A null transaction carries nothing to report, so it is removed silently.
            if (record == null) {
                it.remove();
                continue;
            }
            // A cleared referent means the connection was garbage-collected before any end event,
            // so the record is reported as it stands.
            HttpURLConnection conn = entry.getKey().get();
            if (conn == null) {
                it.remove();
                reportRecord(record);
                continue;
            }
            if (record.getStartTime() < now - EXPIRE_MS) {
                it.remove();
                reportRecord(record);
            }
        }
    }

    @Override
    public void onAppForeground(long timestamp) {
        // Posted rather than handled inline, so the state change is processed on the dispatcher's
        // handler; the flag is 0 here and 1 for background.
        MonitorDispatcher.getInstance().getHandler().post(new EventTasks.AppStateTask(this, timestamp, 0));
    }

    @Override
    public void onAppBackground(long timestamp) {
        MonitorDispatcher.getInstance().getHandler().post(new EventTasks.AppStateTask(this, timestamp, 1));
    }

    /**
     * Starts tracking under the client name httpurlconnection, using the connection's current
     * method or GET; onCallStart's sample-rate check decides whether a record is created.
     */
    public void startCall(HttpURLConnection httpUrlConnection, String url) {
        onCallStart(httpUrlConnection, url, "httpurlconnection", getMethod(httpUrlConnection));
    }

    /**
     * Passes no socket address, so the connect-start step records the proxy and network type but
     * leaves the remote address unset.
     */
    public void recordProxy(HttpURLConnection httpUrlConnection, Proxy proxy) {
        onConnectStart(httpUrlConnection, null, proxy);
    }

    /**
     * usingProxy stays false for a null connection or when the query throws; the protocol is
     * passed as null, so any protocol already on the record is kept.
     */
    public void beginConnection(HttpURLConnection httpURLConnection) {
        boolean usingProxy = false;
        if (httpURLConnection != null) {
            try {
                usingProxy = httpURLConnection.usingProxy();
            } catch (Throwable ignore) {
            }
        }
        onConnectEnd(httpURLConnection, null, usingProxy, null);
    }

    public void postRequestBodyBytes(final HttpURLConnection httpUrlConnection, final long contentLength) {
        // The time is taken here, before posting, so it marks when the caller saw the body bytes
        // rather than when the handler got to the task.
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new EventTasks.ConnectTask(this, httpUrlConnection, timestamp, contentLength, 0));
    }

    /**
     * Adds the request-body end event only after recordRequestBodyStart has stored a positive byte
     * count; with no count recorded, the end time stays unset.
     */
    public final void recordRequestBodyEnd(HttpURLConnection httpUrlConnection, long timestamp) {
        HttpTransaction record = getRecord(httpUrlConnection);
        if (record == null || record.getRequestBodyBytes() <= 0) {
            return;
        }
        record.setRequestBodyEndTime(timestamp);
        TimingEvent event = new TimingEvent("reqBE", timestamp);
        event.setByteCount(record.getRequestBodyBytes());
        record.addEvent(event);
    }

    public void postRequestBodyEnd(final HttpURLConnection httpUrlConnection) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new EventTasks.RequestTask(this, httpUrlConnection, timestamp, 0));
    }

    /**
     * A count still at zero marks the first chunk, so the start time and event are set once and
     * later calls only replace the count. Example: calls with 100 and then 250 give one start
     * event and a count of 250, not 350. A call with dataLen 0 leaves the count at zero, so the
     * next call records the start again.
     */
    public final void recordRequestBodyStart(HttpURLConnection httpUrlConnection, long timestamp, long dataLen) {
        HttpTransaction record = getRecord(httpUrlConnection);
        if (record != null) {
            if (record.getRequestBodyBytes() == 0) {
                record.setRequestBodyStartTime(timestamp);
                record.addEvent(new NamedEvent("reqBS", timestamp));
                MonitorLog.debug(getLogTag(), "requestBodyStart: call = " + httpUrlConnection.toString());
            }
            record.setRequestBodyBytes(dataLen);
        }
    }

    public void postResponseBodyEnd(final HttpURLConnection httpUrlConnection) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new EventTasks.RequestTask(this, httpUrlConnection, timestamp, 1));
    }

    /**
     * Builds a fresh key only for the lookup; because equality is by referent identity, it matches
     * the stored key for the same connection.
     */
    public HttpTransaction removeRecord(HttpURLConnection httpUrlConnection) {
        return records.remove(new WeakConnectionKey(httpUrlConnection));
    }

    public void postResponseBodyBytes(final HttpURLConnection httpUrlConnection, final long contentLength) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new EventTasks.ConnectTask(this, httpUrlConnection, timestamp, contentLength, 1));
    }

    /**
     * Mirrors recordRequestBodyEnd: it is skipped unless a positive response byte count was
     * stored, and the event carries that count.
     */
    public final void recordResponseBodyEnd(HttpURLConnection httpUrlConnection, long timestamp) {
        HttpTransaction record = getRecord(httpUrlConnection);
        if (record == null || record.getResponseBodyBytes() <= 0) {
            return;
        }
        record.setResponseBodyEndTime(timestamp);
        TimingEvent event = new TimingEvent("resBE", timestamp);
        event.setByteCount(record.getResponseBodyBytes());
        record.addEvent(event);
        MonitorLog.debug(getLogTag(), "responseBodyEnd: call = " + httpUrlConnection.toString() + ", byteCount = " + record.getResponseBodyBytes());
    }

    /**
     * Same first-chunk rule as recordRequestBodyStart: the start time and event are set once, and
     * each call overwrites the byte count.
     */
    public final void recordResponseBodyStart(HttpURLConnection httpUrlConnection, long timestamp, long dataLen) {
        HttpTransaction record = getRecord(httpUrlConnection);
        if (record != null) {
            if (record.getResponseBodyBytes() == 0) {
                record.setResponseBodyStartTime(timestamp);
                record.addEvent(new NamedEvent("resBS", timestamp));
                MonitorLog.debug(getLogTag(), "responseBodyStart: call = " + httpUrlConnection.toString());
            }
            record.setResponseBodyBytes(dataLen);
        }
    }

    public void postRequestHeaders(HttpURLConnection urlConnection, String headers) {
        MonitorDispatcher.getInstance().getHandler().post(new ResponseHeaderTask.DispatchTask(17, this, urlConnection, headers));
    }

    /**
     * Stamps a background-to-foreground event on every open transaction.
     */
    public final void dispatchBackgroundToForeground(long timestamp) {
        AppStateEvent event = new AppStateEvent("b2f", timestamp);
        dispatchEvent(event);
    }

    public void postCallFinished(HttpURLConnection connection) {
        MonitorDispatcher.getInstance().getHandler().post(new TaskRunnable(5, this, connection));
    }

    public void postRequestHeader(HttpURLConnection httpUrlConnection, String headName, String headValue) {
        // Headers without a name are dropped before posting, so no task is queued for them.
        if (TextUtils.isEmpty(headName)) {
            return;
        }
        MonitorDispatcher.getInstance().getHandler().post(new RequestHeaderTask.UiDispatchTask(7, this, httpUrlConnection, headValue, headName));
    }

    /**
     * Re-reads the response code on every call and keeps the old code if that read throws
     * IOException, but copies the header lines only once per transaction, guarded by
     * hasResponseHeaders.
     */
    public final void recordResponseHeaders(HttpURLConnection httpUrlConnection) {
        HttpTransaction record = getRecord(httpUrlConnection);
        if (record == null) {
            return;
        }
        try {
            int code = httpUrlConnection.getResponseCode();
            record.setResponseCode(code);
        } catch (IOException ignore) {
        }
        if (record.hasResponseHeaders()) {
            return;
        }
        Map<String, List<String>> headers = httpUrlConnection.getHeaderFields();
        // An empty header map leaves the flag unset, so a later call can still copy the headers.
        if (headers == null || headers.isEmpty()) {
            return;
        }
        record.setHasResponseHeaders(true);
        // The null key holds the status line
        String statusLine = httpUrlConnection.getHeaderField((String) null);
        if (!TextUtils.isEmpty(statusLine)) {
            if (statusLine.startsWith("HTTP/")) {
                // Example: the status line HTTP/1.1 200 OK gives HTTP/1.1, which is stored as
                // HTTP_1_1.
                String protocol = statusLine.split(" ")[0];
                if (!TextUtils.isEmpty(protocol)) {
                    record.setProtocol(protocol.replace('/', '_').replace('.', '_'));
                }
            }
            record.addResponseHeader(statusLine);
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            // The null key is the status line already added above, so it is skipped here.
            if (key == null) {
                continue;
            }
            List<String> values = entry.getValue();
            if (values != null && !values.isEmpty()) {
                for (String value : values) {
                    // Each value becomes its own "Name: value" line; an empty value, or an empty
                    // or null list, still yields "Name: " so the header's presence is kept.
                    if (TextUtils.isEmpty(value)) {
                        record.addResponseHeader(key.concat(": "));
                    } else {
                        record.addResponseHeader(key + ": " + value);
                    }
                }
            } else {
                record.addResponseHeader(key.concat(": "));
            }
        }
    }

    public HttpTransaction getRecord(HttpURLConnection httpUrlConnection) {
        // Avoids building a lookup key when nothing is tracked.
        if (records.isEmpty()) {
            return null;
        }
        return records.get(new WeakConnectionKey(httpUrlConnection));
    }

    public void putRecord(HttpURLConnection httpUrlConnection, HttpTransaction record) {
        records.put(new WeakConnectionKey(httpUrlConnection), record);
    }

    public final void dispatchForegroundToBackground(long timestamp) {
        AppStateEvent event = new AppStateEvent("f2b", timestamp);
        dispatchEvent(event);
    }

    /**
     * Adds the same event object to each open transaction, so they all share one instance; null
     * values are skipped.
     */
    public final void dispatchEvent(AppStateEvent event) {
        for (Map.Entry<WeakConnectionKey, HttpTransaction> entry : records.entrySet()) {
            HttpTransaction transaction = entry.getValue();
            if (transaction != null) {
                transaction.addEvent(event);
            }
        }
    }

    /**
     * Replaces the method captured at call start.
     */
    public final void recordRequestMethod(HttpURLConnection httpUrlConnection, String method) {
        HttpTransaction record = getRecord(httpUrlConnection);
        if (record != null) {
            record.setMethod(method);
        }
    }

    public final void appendHeader(HttpURLConnection httpUrlConnection, String headValue, String headName) {
        HttpTransaction record = getRecord(httpUrlConnection);
        if (record == null) {
            return;
        }
        String header;
        if (headValue == null) {
            // A null value gives "Name: ", otherwise "Name: value"; note that the parameters take
            // the value before the name.
            header = StringUtils.LogMessageBuilder.concat2(headName, ": ");
        } else {
            header = StringUtils.LogMessageBuilder.concat3(headName, ": ", headValue);
        }
        record.addRequestHeader(header);
    }

    // Keys connections by identity without keeping them alive.
    public static class WeakConnectionKey extends WeakReference<HttpURLConnection> {
        public WeakConnectionKey(HttpURLConnection referent) {
            super(referent);
        }

        @Override
        public int hashCode() {
            // Hashes by the connection's own hashCode while it is reachable, and by 0 once the
            // reference is cleared.
            HttpURLConnection conn = get();
            return conn != null ? conn.hashCode() : 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof WeakConnectionKey)) {
                return false;
            }
            // Two keys match only when they point at the same connection object; two cleared keys
            // also count as equal.
            HttpURLConnection r1 = get();
            HttpURLConnection r2 = ((WeakConnectionKey) o).get();
            if (r1 == null) {
                return r2 == null;
            }
            return r1 == r2;
        }
    }

    /**
     * Holder class so the instance is built on first use of getInstance, and class initialization
     * makes that creation happen once.
     */
    public static abstract class Holder {
        public static final HttpUrlConnectionInterceptor instance = new HttpUrlConnectionInterceptor();
    }
}
