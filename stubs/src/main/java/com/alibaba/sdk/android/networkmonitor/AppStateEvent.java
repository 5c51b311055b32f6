// Stands for the network monitor's AppStateEvent.
package com.alibaba.sdk.android.networkmonitor;

public class AppStateEvent extends NamedEvent {
    public AppStateEvent(String name, long timestamp) {
        super(name, timestamp);
    }
}
