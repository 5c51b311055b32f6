// Stands for the network monitor's HttpTransaction: the timings, headers and outcome of one HTTP call.
package com.alibaba.sdk.android.networkmonitor;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpTransaction {
    private final JSONObject json = new JSONObject();
    private final JSONArray events = new JSONArray();
    private final StringBuilder requestHeaders = new StringBuilder();
    private final StringBuilder responseHeaders = new StringBuilder();
    private final double sampleRate;
    private long startTime;
    private long requestBodyBytes;
    private long responseBodyBytes;
    private boolean hasResponseHeaders;

    public HttpTransaction(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** A follow-up call of the given one (a redirect), sampled alike. */
    public HttpTransaction(HttpTransaction previous) {
        this(previous != null ? previous.sampleRate : 1.0);
    }

    private void set(String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static String describeError(Throwable error) {
        return error == null ? null : error.getClass().getName() + ": " + error.getMessage();
    }

    public void addEvent(NamedEvent event) { events.put(event.toJson()); }

    public void setCallStartTime(long t) { startTime = t; set("callStart", t); }

    public long getStartTime() { return startTime; }

    public void setCallEndTime(long t) { set("callEnd", t); }

    public void setUrl(String url) { set("url", url); }

    /** A full path that differs from the recorded url replaces it. */
    public boolean correctUrl(String fullPath) {
        if (TextUtils.equals(fullPath, json.optString("url", null))) return false;
        set("url", fullPath);
        return true;
    }

    public void setClientType(String type) { set("client", type); }

    public void setMethod(String method) { set("method", method); }

    public void setDnsStartTime(long t) { set("dnsStart", t); }

    public void setDnsEndTime(long t) { set("dnsEnd", t); }

    public void setConnectStartTime(long t) { set("connectStart", t); }

    public void setConnectEndTime(long t) { set("connectEnd", t); }

    public void setSecureConnectStartTime(long t) { set("secureConnectStart", t); }

    public void setSecureConnectEndTime(long t) { set("secureConnectEnd", t); }

    public void setRequestHeadersStartTime(long t) { set("requestHeadersStart", t); }

    public void setRequestHeadersEndTime(long t) { set("requestHeadersEnd", t); }

    public void setRequestBodyStartTime(long t) { set("requestBodyStart", t); }

    public void setRequestBodyEndTime(long t) { set("requestBodyEnd", t); }

    public void setResponseHeadersStartTime(long t) { set("responseHeadersStart", t); }

    public void setResponseHeadersEndTime(long t) { set("responseHeadersEnd", t); }

    public void setResponseBodyStartTime(long t) { set("responseBodyStart", t); }

    public void setResponseBodyEndTime(long t) { set("responseBodyEnd", t); }

    public void addRequestHeader(String header) { requestHeaders.append(header).append('\n'); }

    public void addResponseHeader(String header) { responseHeaders.append(header).append('\n'); }

    public boolean hasResponseHeaders() { return hasResponseHeaders; }

    public void setHasResponseHeaders(boolean has) { hasResponseHeaders = has; }

    public long getRequestBodyBytes() { return requestBodyBytes; }

    public void setRequestBodyBytes(long bytes) { requestBodyBytes = bytes; set("requestBodyBytes", bytes); }

    public long getResponseBodyBytes() { return responseBodyBytes; }

    public void setResponseBodyBytes(long bytes) { responseBodyBytes = bytes; set("responseBodyBytes", bytes); }

    public void setResponseCode(int code) { set("code", code); }

    public void setRemoteAddress(String ip, int port) { set("ip", ip); set("port", port); }

    public void setNetworkType(String type) { set("access", type); }

    public void setUsingProxy(boolean usingProxy) { set("proxy", usingProxy); }

    public void setProtocol(String protocol) { set("protocol", protocol); }

    public void setTlsVersion(String version) { set("tlsVersion", version); }

    public void setError(Throwable error) { set("error", describeError(error)); }

    public String getReportKey() { return "network"; }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json.toString()).put("sampleRate", sampleRate).put("events", events)
                .put("requestHeaders", requestHeaders.toString()).put("responseHeaders", responseHeaders.toString());
    }
}
