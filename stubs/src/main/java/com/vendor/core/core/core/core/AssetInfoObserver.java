// Stand-in for com.vendor.core.core.core.core.AssetInfoObserver (unknown origin, no public artifact): a logger.
package com.vendor.core.core.core.core;

import android.util.Log;

public final class AssetInfoObserver {
    private AssetInfoObserver() {}

    public static void log(String message) { Log.d("AssetInfoObserver", message); }
}
