// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.common.ad (called by name from the app's dispatchers).
package com.sigmob.sdk.base.common;

public class ad {
    public interface a_2 {
        void onAddExtra(Object extra);
    }
}
