// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.services.b (called by name from the app's dispatchers).
package com.sigmob.sdk.base.services;

import android.content.Context;

public final class b {
    private b() {}

    public static void f(Context context) {}
}
