// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.common.ac (called by name from the app's dispatchers).
package com.sigmob.sdk.base.common;

import com.sigmob.sdk.base.a_2;

public interface ac {
    void onAdClick(boolean clickAction, a_2 ad);
}
