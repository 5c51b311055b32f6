// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.mraid2.r (called by name from the app's dispatchers).
package com.sigmob.sdk.mraid2;

import android.content.Context;
import android.widget.FrameLayout;

public class r extends FrameLayout {
    public r(Context context) { super(context); }

    public static void a(r target, int requestId, int retryCount) {}
}
