/*
 * ConstraintLayout whose background comes from a ShapeDrawableBuilder. The builder is created in
 * the three-argument constructor, which the shorter ones chain to, and stays available so code can
 * change colours and rebuild the background.
 */
package cn.veldelor.lib_base.views.shape.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.veldelor.lib_base.views.shape.builder.ShapeDrawableBuilder;
import cn.zalvatec.koudai.lib_base.R;

/** ConstraintLayout with a background built from its shape_* attributes. */
public class ShapeConstraintLayout extends ConstraintLayout {

    private final ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeConstraintLayout(Context context) {
        this(context, null);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super(), so a background built from shape_* attributes replaces one set by
        // the super constructor.
        shapeDrawableBuilder = ShapeDrawableBuilder.obtain(this, attrs, R.styleable.ShapeConstraintLayout);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        return shapeDrawableBuilder;
    }

    public void setShapeLinearGradientStartColorRes(int colorRes) {
        // Starts a gradient from the solid colour if there is none yet, changes its start stop,
        // and redraws at once.
        shapeDrawableBuilder.setGradientColor(false, getContext().getColor(colorRes)).intoBackground();
    }

    public void setShapeLinearGradientEndColorRes(int colorRes) {
        // Same as the start setter, for the last stop.
        shapeDrawableBuilder.setGradientColor(true, getContext().getColor(colorRes)).intoBackground();
    }
}
