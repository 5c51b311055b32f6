// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): a move of a floating view from
// (e, f) to (g, h).
package com.petterp.floatingx.view.helper;

import com.petterp.floatingx.view.FxBasicContainerView;

/**
 * Only holds the two points, and nothing here moves the view, unlike FloatingX's animation helper,
 * which animates the move.
 */
public class FxViewAnimationHelper {
    public FxBasicContainerView b;
    public float e;
    public float f;
    public float g;
    public float h;
}
