// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): settings of a floating view
// inside one activity or view group.
package com.petterp.floatingx.assist.helper;

import android.app.Activity;
import android.view.ViewGroup;

import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.imp.scope.FxScopeControl;
import com.petterp.floatingx.imp.scope.FxScopePlatFromProvider;
import com.petterp.floatingx.listener.IFxTouchListener;

import java.lang.ref.WeakReference;

public class FxScopeHelper extends FxBasisHelper {

    public static Builder builder() {
        return new Builder();
    }

    /** A control hosted in the activity's content view. */
    public FxScopeControl c(Activity activity) {
        FxScopeControl control = new FxScopeControl(this);
        control.f();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((FxScopePlatFromProvider) control.d()).d = new WeakReference<>(content);
        return control;
    }

    public static class Builder {
        public int a;
        public float f = Float.NaN;
        public float g = Float.NaN;
        public IFxTouchListener o;
        private FxGravity gravity = FxGravity.DEFAULT;

        public Builder setLayout(int layoutId) { a = layoutId; return this; }
        public Builder setX(float x) { f = x; return this; }
        public Builder setY(float y) { g = y; return this; }
        public Builder setGravity(FxGravity value) { gravity = value; return this; }
        public Builder setTouchListener(IFxTouchListener listener) { o = listener; return this; }

        public FxScopeHelper build() {
            FxScopeHelper helper = new FxScopeHelper();
            helper.layoutId = a;
            helper.x = f;
            helper.y = g;
            helper.touchListener = o;
            helper.gravity = gravity;
            return helper;
        }
    }
}
