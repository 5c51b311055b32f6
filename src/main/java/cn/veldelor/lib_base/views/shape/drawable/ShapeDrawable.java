/*
 * GradientDrawable that remembers the last stroke it was given, so setStrokeColor and
 * setStrokeWidth can pass the whole stroke again with one part changed.
 */
package cn.veldelor.lib_base.views.shape.drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

/** The background the Shape views build: a GradientDrawable that keeps its stroke so colour and width can be changed alone. */
public class ShapeDrawable extends GradientDrawable {

    private int strokeWidth;
    private ColorStateList strokeColors;
    private float dashWidth;
    private float dashGap;

    public void setStroke(int width, ColorStateList colors, float dashWidth, float dashGap) {
        this.strokeWidth = width;
        this.strokeColors = colors;
        this.dashWidth = dashWidth;
        this.dashGap = dashGap;
        super.setStroke(width, colors, dashWidth, dashGap);
    }

    public void setSolidColor(int color) {
        setColor(color);
    }

    public void setStrokeColor(int color) {
        // Keeps the stored width and dash, which are 0 before any setStroke call.
        setStroke(strokeWidth, ColorStateList.valueOf(color), dashWidth, dashGap);
    }

    public void setStrokeWidth(int width) {
        // Keeps the stored colours, which are null if no stroke colour has been given.
        setStroke(width, strokeColors, dashWidth, dashGap);
    }
}
