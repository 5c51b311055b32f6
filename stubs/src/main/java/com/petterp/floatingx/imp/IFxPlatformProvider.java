// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): the host a floating view lives in.
package com.petterp.floatingx.imp;

import com.petterp.floatingx.view.FxBasicContainerView;

public interface IFxPlatformProvider {
    /** The view group the floating view goes into, or null. */
    android.view.ViewGroup host();

    /** Adds the view to the host; false when there is no host. */
    boolean show(FxBasicContainerView view);

    void hide();

    /** Takes the view out of the host. */
    void remove();
}
