// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.nativead.b (called by name from the app's dispatchers).
package com.sigmob.sdk.nativead;

import android.content.Context;

import com.sigmob.sdk.base.models.rtb.BidResponse;

public class b {
    public static void a(b target, String key, String value, Object extra) {}

    public static void b(b target, BidResponse response, Context context) {}
}
