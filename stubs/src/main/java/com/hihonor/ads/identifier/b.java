// Stand-in for the Honor ads identifier SDK's obfuscated internal com.hihonor.ads.identifier.b (called by name from
// app.runnable.DispatchRunnable with a service binder); what it does with the binder is not shown.
package com.hihonor.ads.identifier;

import android.os.IBinder;

public class b {
    public static void a(b target, IBinder binder) {}
}
