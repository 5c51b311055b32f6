// Stands for the network monitor's RequestHeadersStartEvent.
package com.alibaba.sdk.android.networkmonitor;

public class RequestHeadersStartEvent extends NamedEvent {
    public RequestHeadersStartEvent(long timestamp) {
        super("reqHS", timestamp);
    }

    public void setHeaders(String headers) { put("headers", headers); }
}
