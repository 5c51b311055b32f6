// Stand-in for the ad SDK's renamed display helper (com.lorradex; no public artifact).
package com.lorradex.ub;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {}

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
