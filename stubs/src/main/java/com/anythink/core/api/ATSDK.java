// Stand-in for the TopOn/Taku ad SDK entry point ATSDK (no registry serves the SDK).
package com.anythink.core.api;

import android.content.Context;

public final class ATSDK {
    private ATSDK() {}

    /** The stand-in has nothing to set up. */
    public static void init(Context context, String appId, String appKey) {}
}
