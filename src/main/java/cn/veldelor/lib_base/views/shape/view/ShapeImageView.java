/*
 * Turns an AppCompatImageView into a holder of one ShapeDrawableBuilder, obtained once at the end
 * of construction using the ShapeImageView styleable, so other code can fetch it through the
 * getter later.
 */
package cn.veldelor.lib_base.views.shape.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.veldelor.lib_base.views.shape.builder.ShapeDrawableBuilder;
import cn.zalvatec.koudai.lib_base.R;

/** AppCompatImageView with a background built from its shape_* attributes. */
public class ShapeImageView extends AppCompatImageView {

    private final ShapeDrawableBuilder shapeDrawableBuilder;

    public ShapeImageView(Context context) {
        // Code-created views pass null attrs down the constructor chain.
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        // 0 means no theme attribute supplies a default style.
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shapeDrawableBuilder = ShapeDrawableBuilder.obtain(this, attrs, R.styleable.ShapeImageView);
    }

    public ShapeDrawableBuilder getShapeDrawableBuilder() {
        return shapeDrawableBuilder;
    }
}
