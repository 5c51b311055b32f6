// Stand-in for com.github.gzuliyujiang.oaid.DeviceIdentifier of the Android_CN_OAID library (not
// served by any registry). Only the member the app calls; with no OAID service there is no OAID.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    /** The device's OAID, or "" when none could be obtained (no OAID service). */
    public static String getOAID(Context context) {
        return "";
    }
}
