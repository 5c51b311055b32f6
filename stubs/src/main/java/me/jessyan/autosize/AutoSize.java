// Stands in for AndroidAutoSize's me.jessyan.autosize.AutoSize (not served by any registry).
package me.jessyan.autosize;

import android.content.Context;

/**
 * Initialization does nothing here, unlike AndroidAutoSize's density setup.
 */
public final class AutoSize {
    private AutoSize() {}

    /** The app sets no design size (no design_width_in_dp meta-data), so no density is adapted. */
    public static void initCompatMultiProcess(Context context) {
    }
}
