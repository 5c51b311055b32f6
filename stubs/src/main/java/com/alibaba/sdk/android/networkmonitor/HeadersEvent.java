// Stands for the network monitor's HeadersEvent.
package com.alibaba.sdk.android.networkmonitor;

public class HeadersEvent extends NamedEvent {
    public HeadersEvent(String name, long timestamp) {
        super(name, timestamp);
    }

    public void setHeaders(String headers) { put("headers", headers); }

    public void setCode(int code) { put("code", code); }
}
