/*
 * Extends RecyclerView with a single ShapeDrawableBuilder, obtained after the base constructor has
 * run and kept for the view's lifetime; getShapeDrawableBuilder returns that same instance on
 * every call.
 */
package cn.veldelor.lib_base.views.shape.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import cn.veldelor.lib_base.views.shape.builder.ShapeDrawableBuilder;
import cn.zalvatec.koudai.lib_base.R;

/** RecyclerView with a background built from its shape_* attributes. */
public class ShapeRecyclerView extends RecyclerView {

    private final ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeRecyclerView(Context context) {
        this(context, null);
    }

    public ShapeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after super, as Java requires, with this view, the possibly null attrs and the
        // ShapeRecyclerView styleable.
        shapeDrawableBuilder = ShapeDrawableBuilder.obtain(this, attrs, R.styleable.ShapeRecyclerView);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        return shapeDrawableBuilder;
    }
}
