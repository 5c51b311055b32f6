// Stands for the network monitor's TimingEvent.
package com.alibaba.sdk.android.networkmonitor;

public class TimingEvent extends NamedEvent {
    public TimingEvent(String name, long timestamp) {
        super(name, timestamp);
    }

    public void setByteCount(long bytes) { put("byteCount", bytes); }
}
