// Stands for the network monitor's ConnectEndEvent.
package com.alibaba.sdk.android.networkmonitor;

public class ConnectEndEvent extends NamedEvent {
    public ConnectEndEvent(long timestamp) {
        super("conE", timestamp);
    }

    public void setAddress(java.net.InetSocketAddress address) { put("address", address == null ? null : String.valueOf(address)); }

    public void setProtocol(String protocol) { put("protocol", protocol); }
}
