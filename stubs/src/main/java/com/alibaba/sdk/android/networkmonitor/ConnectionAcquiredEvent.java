// Stands for the network monitor's ConnectionAcquiredEvent.
package com.alibaba.sdk.android.networkmonitor;

public class ConnectionAcquiredEvent extends NamedEvent {
    public ConnectionAcquiredEvent(long timestamp) {
        super("conA", timestamp);
    }

    public void setConnectionUrl(String url) { put("connectionUrl", url); }

    public void setDestinationIp(String ip) { put("destinationIp", ip); }

    public void setConnectionId(int id) { put("connectionId", id); }
}
