// Stands for the network monitor's ExceptionEvent.
package com.alibaba.sdk.android.networkmonitor;

public class ExceptionEvent extends NamedEvent {
    public ExceptionEvent(long timestamp) {
        super("exc", timestamp);
    }

    public void setMessage(String message) { put("message", message); }
}
