// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.mraid2.l (called by name from the app's dispatchers).
package com.sigmob.sdk.mraid2;

import android.content.Context;
import android.widget.FrameLayout;

public class l extends FrameLayout {
    public l(Context context) { super(context); }

    public static void a(l target, int requestId, int retryCount) {}
}
