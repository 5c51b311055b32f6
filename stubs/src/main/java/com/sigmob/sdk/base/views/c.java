// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.views.c (called by name from the app's dispatchers).
package com.sigmob.sdk.base.views;

import android.graphics.Bitmap;

public class c {
    public static void a(c target, Bitmap bitmap, String url) {}
}
