// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): a view group hosting a floating view.
package com.petterp.floatingx.imp.scope;

import android.view.View;
import android.view.ViewGroup;

import com.petterp.floatingx.imp.IFxPlatformProvider;
import com.petterp.floatingx.view.FxBasicContainerView;

import java.lang.ref.WeakReference;

public class FxScopePlatFromProvider implements IFxPlatformProvider {
    /** The host view group. */
    public WeakReference<ViewGroup> d;
    private FxBasicContainerView view;

    @Override
    public ViewGroup host() {
        return d == null ? null : d.get();
    }

    @Override
    public boolean show(FxBasicContainerView container) {
        ViewGroup host = host();
        if (host == null) return false;
        if (container.getParent() != host) {
            if (container.getParent() instanceof ViewGroup) ((ViewGroup) container.getParent()).removeView(container);
            host.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view = container;
        container.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public void hide() {
        if (view != null) view.setVisibility(View.GONE);
    }

    @Override
    public void remove() {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view = null;
    }
}
