// Stand-in for the TopOn/Taku SDK's obfuscated internal com.anythink.rewardvideo.a.d (called by name from the app's dispatchers).
package com.anythink.rewardvideo.a;

import android.content.Context;

public final class d {
    private d() {}

    public static void b(Context context, String value) {}
}
