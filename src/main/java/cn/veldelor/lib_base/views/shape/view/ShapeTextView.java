/*
 * Builds on AppCompatTextView, holding a ShapeDrawableBuilder that the constructor obtains from
 * this view, its attributes and the ShapeTextView styleable after the base constructor runs; the
 * getter returns that one instance.
 */
package cn.veldelor.lib_base.views.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.veldelor.lib_base.views.shape.builder.ShapeDrawableBuilder;
import cn.zalvatec.koudai.lib_base.R;

/** AppCompatTextView with a background built from its shape_* attributes. */
public class ShapeTextView extends AppCompatTextView {

    private final ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        // Defaults to the platform textViewStyle theme attribute, so the theme's text styling
        // still applies.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shapeDrawableBuilder = ShapeDrawableBuilder.obtain(this, attrs, R.styleable.ShapeTextView);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        return shapeDrawableBuilder;
    }
}
