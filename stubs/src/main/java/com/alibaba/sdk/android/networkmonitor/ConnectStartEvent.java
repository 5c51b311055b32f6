// Stands for the network monitor's ConnectStartEvent.
package com.alibaba.sdk.android.networkmonitor;

public class ConnectStartEvent extends NamedEvent {
    public ConnectStartEvent(long timestamp) {
        super("conS", timestamp);
    }

    public void setAddress(java.net.InetSocketAddress address) { put("address", address == null ? null : String.valueOf(address)); }

    public void setProxy(java.net.Proxy proxy) { put("proxy", proxy == null ? null : String.valueOf(proxy)); }
}
