/*
 * Reads a view's shape_* attributes once into fields and turns them into a ShapeDrawable
 * background in intoBackground(). Code can change colours and corner radii and then call
 * intoBackground() again; setters alone change nothing on screen. Each colour family (solid,
 * stroke, text) becomes a ColorStateList with pressed, disabled, focused and selected variants,
 * and text colours go to a TextView directly in the constructor. Attributes are found by searching
 * the given styleable array, so any view styleable that lists these attrs works.
 */
package cn.veldelor.lib_base.views.shape.builder;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.veldelor.lib_base.views.shape.drawable.ShapeDrawable;
import cn.zalvatec.koudai.lib_base.R;

/** Builds a Shape view's background (and a text view's text colours) from its shape_* attributes or from code. */
public final class ShapeDrawableBuilder {

    private final View view;
    private final int shape;
    private ColorStateList solidColors;
    /**
     * Takes priority over the solid colour in intoBackground(); null means no gradient.
     */
    private int[] gradientColors;
    private final int gradientType;
    private final int angle;
    private final float centerX;
    private final float centerY;
    private final float gradientRadius;
    /** top left, top right, bottom right, bottom left */
    private final float[] radii = new float[4];
    private final int strokeWidth;
    private ColorStateList strokeColors;
    private final float dashWidth;
    private final float dashGap;
    /**
     * Both are -1 when not given, and intoBackground() sets a size only if one of them is
     * positive.
     */
    private final int width;
    private final int height;

    /** Reads the attributes; a view whose tag gives any of them gets the background at once. */
    public static ShapeDrawableBuilder obtain(View view, AttributeSet attrs, int[] styleable) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, styleable);
        ShapeDrawableBuilder builder = new ShapeDrawableBuilder(view, a, styleable);
        // Read before recycle(). With no attribute set, the view keeps whatever background it
        // already has.
        boolean given = a.getIndexCount() > 0;
        a.recycle();
        if (given) {
            builder.intoBackground();
        }
        return builder;
    }

    private ShapeDrawableBuilder(View view, TypedArray a, int[] s) {
        this.view = view;
        shape = a.getInt(index(s, R.attr.shape_c), GradientDrawable.RECTANGLE);
        solidColors = states(a, s, R.attr.shape_solidColor, R.attr.shape_solidPressedColor,
                R.attr.shape_solidDisabledColor, R.attr.shape_solidFocusedColor, R.attr.shape_solidSelectedColor);
        int start = index(s, R.attr.shape_startColor);
        int center = index(s, R.attr.shape_centerColor);
        int end = index(s, R.attr.shape_endColor);
        // A gradient needs a start or an end colour, and an unset one reads as 0. With a centre
        // colour there are three stops, otherwise two.
        if (a.hasValue(start) || a.hasValue(end)) {
            gradientColors = a.hasValue(center)
                    ? new int[]{a.getColor(start, 0), a.getColor(center, 0), a.getColor(end, 0)}
                    : new int[]{a.getColor(start, 0), a.getColor(end, 0)};
        }
        gradientType = a.getInt(index(s, R.attr.shape_gradientType), GradientDrawable.LINEAR_GRADIENT);
        angle = a.getInt(index(s, R.attr.shape_angle), 0);
        centerX = a.getFloat(index(s, R.attr.shape_centerX), 0.5f);
        centerY = a.getFloat(index(s, R.attr.shape_centerY), 0.5f);
        gradientRadius = a.getDimension(index(s, R.attr.shape_gradientRadius), 0f);
        // shape_radius fills all four corners first, so each corner attribute falls back to it:
        // radius 8 with topLeftRadius 0 gives corners 0, 8, 8, 8.
        setRadius(a.getDimension(index(s, R.attr.shape_radius), 0f));
        radii[0] = a.getDimension(index(s, R.attr.shape_topLeftRadius), radii[0]);
        radii[1] = a.getDimension(index(s, R.attr.shape_topRightRadius), radii[1]);
        radii[2] = a.getDimension(index(s, R.attr.shape_bottomRightRadius), radii[2]);
        radii[3] = a.getDimension(index(s, R.attr.shape_bottomLeftRadius), radii[3]);
        strokeWidth = a.getDimensionPixelSize(index(s, R.attr.shape_strokeWidth), 0);
        strokeColors = states(a, s, R.attr.shape_strokeColor, R.attr.shape_strokePressedColor,
                R.attr.shape_strokeDisabledColor, R.attr.shape_strokeFocusedColor, R.attr.shape_strokeSelectedColor);
        dashWidth = a.getDimension(index(s, R.attr.shape_dashWidth), 0f);
        dashGap = a.getDimension(index(s, R.attr.shape_dashGap), 0f);
        width = a.getDimensionPixelSize(index(s, R.attr.shape_width), -1);
        height = a.getDimensionPixelSize(index(s, R.attr.shape_height), -1);
        // Text colours apply only to a TextView whose styleable lists shape_textColor, and only
        // when some text colour is set.
        if (view instanceof TextView && index(s, R.attr.shape_textColor) >= 0) {
            ColorStateList text = states(a, s, R.attr.shape_textColor, R.attr.shape_textPressedColor,
                    R.attr.shape_textDisabledColor, R.attr.shape_textFocusedColor, R.attr.shape_textSelectedColor);
            if (text != null) {
                ((TextView) view).setTextColor(text);
            }
        }
    }

    /**
     * Returns the position of attr in the styleable array, which is also its index in the
     * TypedArray, or -1 when it is absent.
     */
    private static int index(int[] styleable, int attr) {
        for (int i = 0; i < styleable.length; i++) {
            if (styleable[i] == attr) {
                return i;
            }
        }
        return -1;
    }

    /** The normal colour with its pressed, disabled, focused and selected variants; null when none is given. */
    private static ColorStateList states(TypedArray a, int[] s, int normal, int pressed, int disabled, int focused, int selected) {
        List<int[]> stateSets = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // ColorStateList takes the first state set that matches. The variants therefore come
        // before the normal colour, whose empty set matches every state. A negative attr means
        // that state is off, here not enabled.
        int[][] pairs = {{pressed, android.R.attr.state_pressed}, {disabled, -android.R.attr.state_enabled},
                {focused, android.R.attr.state_focused}, {selected, android.R.attr.state_selected}, {normal, 0}};
        for (int[] pair : pairs) {
            int i = index(s, pair[0]);
            if (a.hasValue(i)) {
                // Only colours that are set get an entry. With normal and pressed given, the list
                // is {pressed} to the pressed colour, then {} to the normal colour.
                stateSets.add(pair[1] == 0 ? new int[0] : new int[]{pair[1]});
                colors.add(a.getColor(i, 0));
            }
        }
        if (colors.isEmpty()) {
            return null;
        }
        int[] c = new int[colors.size()];
        for (int i = 0; i < c.length; i++) {
            c[i] = colors.get(i);
        }
        return new ColorStateList(stateSets.toArray(new int[0][]), c);
    }

    public ShapeDrawableBuilder setSolidColor(int color) {
        // Clears any gradient, because intoBackground() would otherwise draw the gradient instead.
        solidColors = ColorStateList.valueOf(color);
        gradientColors = null;
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientColors(int... colors) {
        // Keeps the caller's array itself. setGradientColor clones before writing, so that array
        // is not changed later.
        gradientColors = colors;
        return this;
    }

    /** Replaces the start or the end colour of the gradient (a gradient from the solid colour if none is set). */
    public ShapeDrawableBuilder setGradientColor(boolean end, int color) {
        if (gradientColors == null) {
            // With no gradient yet, both ends start as the default solid colour, or 0 if none is
            // set: solid red, then setGradientColor(true, blue), gives red to blue.
            int solid = solidColors == null ? 0 : solidColors.getDefaultColor();
            gradientColors = new int[]{solid, solid};
        }
        gradientColors = gradientColors.clone();
        // end replaces the last stop, so in a three-colour gradient the centre stop stays.
        gradientColors[end ? gradientColors.length - 1 : 0] = color;
        return this;
    }

    public ShapeDrawableBuilder setRadius(float radius) {
        java.util.Arrays.fill(radii, radius);
        return this;
    }

    public ShapeDrawableBuilder setTopLeftRadius(float radius) {
        radii[0] = radius;
        return this;
    }

    public ShapeDrawableBuilder setTopRightRadius(float radius) {
        radii[1] = radius;
        return this;
    }

    public ShapeDrawableBuilder setBottomRightRadius(float radius) {
        radii[2] = radius;
        return this;
    }

    public ShapeDrawableBuilder setBottomLeftRadius(float radius) {
        radii[3] = radius;
        return this;
    }

    public ShapeDrawableBuilder setStrokeColor(int color) {
        strokeColors = ColorStateList.valueOf(color);
        return this;
    }

    public void intoBackground() {
        ShapeDrawable d = new ShapeDrawable();
        d.setShape(shape);
        if (gradientColors != null) {
            d.setColors(gradientColors);
            d.setGradientType(gradientType);
            // shape_angle counts counter-clockwise from left-to-right in steps of 45 degrees
            d.setOrientation(GradientDrawable.Orientation.values()[((6 - angle / 45) % 8 + 8) % 8]);
            d.setGradientCenter(centerX, centerY);
            if (gradientRadius > 0) {
                d.setGradientRadius(gradientRadius);
            }
        } else if (solidColors != null) {
            d.setColor(solidColors);
        }
        // Equal corners use the single-radius call. Otherwise each corner's value is given twice,
        // as its x and y radius, in the order of radii.
        if (radii[0] == radii[1] && radii[1] == radii[2] && radii[2] == radii[3]) {
            d.setCornerRadius(radii[0]);
        } else {
            d.setCornerRadii(new float[]{radii[0], radii[0], radii[1], radii[1], radii[2], radii[2], radii[3], radii[3]});
        }
        // A stroke colour without a width still calls setStroke, with width 0.
        if (strokeWidth > 0 || strokeColors != null) {
            d.setStroke(strokeWidth, strokeColors, dashWidth, dashGap);
        }
        if (width > 0 || height > 0) {
            d.setSize(width, height);
        }
        // Each call replaces the view's background with a newly built drawable.
        view.setBackground(d);
    }
}
