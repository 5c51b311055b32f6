// Stands for the APM SDK's NetworkUtils (a Kotlin object there: INSTANCE is kept for its Java callers).
package com.aliyun.emas.apm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
    public static final NetworkUtils INSTANCE = new NetworkUtils();

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getNetworkOperatorName() != null ? tm.getNetworkOperatorName() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi", "mobile", another transport's name, or "none". */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) return "none";
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "none";
        }
    }
}
