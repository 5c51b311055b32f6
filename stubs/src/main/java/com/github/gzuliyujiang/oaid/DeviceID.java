// Stand-in for com.github.gzuliyujiang.oaid.DeviceID of the Android_CN_OAID library (not served by
// any registry). Only the member the app calls; it answers as the library does on a device with no
// OAID service.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {
    private DeviceID() {
    }

    /** Whether a vendor OAID service is present; this stand-in knows none. */
    public static boolean supportedOAID(Context context) {
        return false;
    }
}
