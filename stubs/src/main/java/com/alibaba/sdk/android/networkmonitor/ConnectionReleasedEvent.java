// Stands for the network monitor's ConnectionReleasedEvent.
package com.alibaba.sdk.android.networkmonitor;

public class ConnectionReleasedEvent extends NamedEvent {
    public ConnectionReleasedEvent(String name, long timestamp) {
        super(name, timestamp);
    }

    public void setConnectionId(int id) { put("connectionId", id); }
}
