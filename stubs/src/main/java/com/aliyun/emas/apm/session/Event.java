// Stands for the APM SDK's session Event: a named, timed event with spans (builtin or custom), attributes and metrics.
package com.aliyun.emas.apm.session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class Event {
    private final String name;
    private long startTime;
    private long endTime;
    private final List<Span> spans = new ArrayList<>();

    protected Event(String name) {
        this.name = name;
    }

    public abstract JSONObject getAttributes() throws JSONException;

    public abstract JSONObject getMetrics() throws JSONException;

    public long getStartTime() { return startTime; }

    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long endTime) { this.endTime = endTime; }

    public void startSpan(String spanName, long ts) {
        startSpan(spanName, "builtin", ts);
    }

    /** Starting a span again restarts it. */
    public synchronized void startSpan(String spanName, String type, long ts) {
        removeSpan(spanName, type);
        spans.add(new Span(spanName, type, ts));
    }

    public void endSpan(String spanName, long ts) {
        endSpan(spanName, "builtin", ts);
    }

    /** Ends a started span; a span never started is ignored. */
    public synchronized void endSpan(String spanName, String type, long ts) {
        Span span = findSpan(spanName, type);
        if (span != null) span.end = ts;
    }

    public synchronized Span findSpan(String spanName, String type) {
        for (Span s : spans) if (s.name.equals(spanName) && s.type.equals(type)) return s;
        return null;
    }

    public synchronized void removeSpan(String spanName, String type) {
        Span span = findSpan(spanName, type);
        if (span != null) spans.remove(span);
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONArray spanArray = new JSONArray();
        for (Span s : spans) {
            if (s.end >= s.start) spanArray.put(new JSONObject().put("name", s.name).put("type", s.type)
                    .put("startTime", s.start).put("endTime", s.end));
        }
        JSONObject json = new JSONObject().put("name", name).put("startTime", startTime).put("endTime", endTime)
                .put("spans", spanArray);
        JSONObject attributes = getAttributes();
        if (attributes != null) json.put("attributes", attributes);
        JSONObject metrics = getMetrics();
        if (metrics != null) json.put("metrics", metrics);
        return json;
    }

    public static final class Span {
        final String name;
        final String type;
        final long start;
        long end = -1;

        Span(String name, String type, long start) {
            this.name = name;
            this.type = type;
            this.start = start;
        }
    }
}
