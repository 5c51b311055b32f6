// Stands for the crash SDK's connectivity helpers.
package com.aliyun.emas.apm.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aliyun.emas.apm.util.NetworkUtils;

public final class ConnectivityUtils {
    private ConnectivityUtils() {
    }

    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static String getNetworkSubtype(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            return info != null ? info.getSubtypeName() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
