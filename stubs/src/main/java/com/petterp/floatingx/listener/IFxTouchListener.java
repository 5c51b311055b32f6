// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): callbacks of a drag.
package com.petterp.floatingx.listener;

import android.view.MotionEvent;

public interface IFxTouchListener {
    default void onDown() {}

    /** x and y are the floating view's new position in its host. */
    default void onDragIng(MotionEvent event, float x, float y) {}

    default void onUp() {}
}
