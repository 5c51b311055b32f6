// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): the frame that holds a
// floating layout, placed at the helper's position and dragged by touch.
package com.petterp.floatingx.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.helper.FxBasisHelper;

public class FxBasicContainerView extends FrameLayout {
    private final FxBasisHelper helper;
    private final int touchSlop;
    private float downRawX, downRawY, downX, downY;
    private boolean dragging;

    public FxBasicContainerView(Context context, FxBasisHelper helper) {
        super(context);
        this.helper = helper;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Moves to x, y, kept inside the host. */
    public void updateXY(float x, float y) {
        View host = (View) getParent();
        if (host != null && host.getWidth() > 0) {
            x = Math.max(0, Math.min(x, host.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, host.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }

    /** Places the view at the helper's position, or by its gravity, once it is measured. */
    public void placeAtStart() {
        post(() -> {
            View host = (View) getParent();
            if (host == null) return;
            // In this stub, RIGHT_OR_CENTER sets x to the host width, and updateXY clamps it to
            // the right edge (host 1080, view 200 gives 880). Any other gravity gives x 0, and an
            // unset y is always centred. FloatingX itself also places the view by its top and
            // bottom gravities.
            float x = Float.isNaN(helper.x) ? (helper.gravity == FxGravity.RIGHT_OR_CENTER ? host.getWidth() : 0) : helper.x;
            float y = Float.isNaN(helper.y) ? (host.getHeight() - getHeight()) / 2f : helper.y;
            updateXY(x, y);
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) startDrag(ev);
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && moved(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || moved(ev)) {
                    dragging = true;
                    updateXY(downX + ev.getRawX() - downRawX, downY + ev.getRawY() - downRawY);
                    if (helper.touchListener != null) helper.touchListener.onDragIng(ev, getX(), getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                dragging = false;
                if (helper.touchListener != null) helper.touchListener.onUp();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(MotionEvent ev) {
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        downX = getX();
        downY = getY();
        dragging = false;
        if (helper.touchListener != null) helper.touchListener.onDown();
    }

    private boolean moved(MotionEvent ev) {
        return Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop;
    }
}
