/*
 * Plain View carrying one ShapeDrawableBuilder. The chained constructors end by obtaining it from
 * this view, the attrs (null when built in code) and the ShapeView styleable, and the getter
 * exposes it.
 */
package cn.veldelor.lib_base.views.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import android.view.View;

import cn.veldelor.lib_base.views.shape.builder.ShapeDrawableBuilder;
import cn.zalvatec.koudai.lib_base.R;

/** View with a background built from its shape_* attributes. */
public class ShapeView extends View {

    /**
     * Final and set once per instance; it is never reassigned after construction.
     */
    private final ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shapeDrawableBuilder = ShapeDrawableBuilder.obtain(this, attrs, R.styleable.ShapeView);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        return shapeDrawableBuilder;
    }
}
