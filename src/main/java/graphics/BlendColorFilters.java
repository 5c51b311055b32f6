/*
 * A thin static helper that builds an Android BlendModeColorFilter from a color int and a blend
 * mode.
 */
package graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public abstract class BlendColorFilters {

    public static BlendModeColorFilter createColorFilter(int i, BlendMode blendMode) {
        return new BlendModeColorFilter(i, blendMode);
    }

    // Intentionally empty.
    public static void noOp() {
    }
}
