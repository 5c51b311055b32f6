/*
 * Static, stateless helpers for building Android views with ids, layout params and a filled
 * GradientDrawable, and for storing a pair of values in a SparseArray.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorradex.ub.DisplayUtils;

public abstract class ViewFactory {
    public static TextView createTextView(Context context, int i) {
        TextView textView = new TextView(context);
        textView.setId(i);
        return textView;
    }

    public static ImageView createImageView(Context context, int i) {
        ImageView imageView = new ImageView(context);
        imageView.setId(i);
        return imageView;
    }

    public static LinearLayout createLinearLayout(Context context, int i) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(i);
        return linearLayout;
    }

    /**
     * Sets the id on the given TextView as a side effect, then returns params sized i2 wide by i3
     * high.
     */
    public static LinearLayout.LayoutParams createTextLayoutParams(TextView textView, int i, int i2, int i3) {
        textView.setId(i);
        return new LinearLayout.LayoutParams(i2, i3);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, before any pixel
     * value is computed.
     */
    public static int applyColorPx(String str, GradientDrawable gradientDrawable, Context context, float f) {
        gradientDrawable.setColor(Color.parseColor(str));
        return DisplayUtils.dpToPx(context, f);
    }

    /**
     * If i2 equals i3, the Boolean overwrites the Integer.
     */
    public static void putIdAndFlag(int i, SparseArray sparseArray, int i2, boolean z, int i3) {
        sparseArray.put(i2, Integer.valueOf(i));
        sparseArray.put(i3, Boolean.valueOf(z));
    }
}
