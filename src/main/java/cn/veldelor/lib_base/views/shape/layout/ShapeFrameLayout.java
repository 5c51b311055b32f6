/*
 * Wraps FrameLayout so that every instance, whether inflated from XML or created in code, obtains
 * a ShapeDrawableBuilder once in its constructor from itself, its attributes and the
 * ShapeFrameLayout styleable, then hands that same builder out on request.
 */
package cn.veldelor.lib_base.views.shape.layout;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

import cn.veldelor.lib_base.views.shape.builder.ShapeDrawableBuilder;
import cn.zalvatec.koudai.lib_base.R;

/** FrameLayout with a background built from its shape_* attributes. */
public class ShapeFrameLayout extends FrameLayout {

    private final ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeFrameLayout(Context context) {
        // Created in code with no XML attributes, so null is what reaches obtain.
        this(context, null);
    }

    public ShapeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shapeDrawableBuilder = ShapeDrawableBuilder.obtain(this, attrs, R.styleable.ShapeFrameLayout);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        return shapeDrawableBuilder;
    }
}
