// Stands for the network monitor's AppStateListener: told when the app goes to the foreground or background.
package com.alibaba.sdk.android.networkmonitor;

public interface AppStateListener {
    void onAppForeground(long timestamp);

    void onAppBackground(long timestamp);
}
