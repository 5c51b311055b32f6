// Stands for the network monitor's SecureConnectEndEvent.
package com.alibaba.sdk.android.networkmonitor;

public class SecureConnectEndEvent extends NamedEvent {
    public SecureConnectEndEvent(long timestamp) {
        super("sConE", timestamp);
    }

    public void setTlsVersion(String version) { put("tlsVersion", version); }
}
