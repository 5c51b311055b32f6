// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.newInterstitial.i_2 (called by name from the app's dispatchers).
package com.sigmob.sdk.newInterstitial;

import com.sigmob.sdk.base.a_2;

public class i_2 {
    public static void v(i_2 target, boolean clickAction, a_2 ad) {}
}
