// Stands for the network monitor's ConnectFailedEvent.
package com.alibaba.sdk.android.networkmonitor;

public class ConnectFailedEvent extends NamedEvent {
    public ConnectFailedEvent(long timestamp) {
        super("conF", timestamp);
    }

    public void setProtocol(String protocol) { put("protocol", protocol); }

    public void setIp(String ip) { put("ip", ip); }

    public void setException(java.io.IOException e) { put("error", HttpTransaction.describeError(e)); }
}
