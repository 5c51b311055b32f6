// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): shows, hides and cancels one
// floating view.
package com.petterp.floatingx.imp;

import android.view.LayoutInflater;
import android.view.View;

import com.petterp.floatingx.assist.helper.FxBasisHelper;
import com.petterp.floatingx.view.FxBasicContainerView;

public abstract class FxBasisControlImp {
    protected final FxBasisHelper helper;
    private IFxPlatformProvider provider;
    private FxBasicContainerView container;
    private View child;

    protected FxBasisControlImp(FxBasisHelper helper) {
        this.helper = helper;
    }

    protected abstract IFxPlatformProvider createPlatformProvider();

    /** Applies the helper: makes the platform provider once. */
    public void f() {
        if (provider == null) provider = createPlatformProvider();
    }

    /** The platform provider. */
    public IFxPlatformProvider d() {
        f();
        return provider;
    }

    public void show() {
        IFxPlatformProvider host = d();
        if (container == null) {
            if (host.host() == null) return;
            FxBasicContainerView view = new FxBasicContainerView(host.host().getContext(), helper);
            if (!host.show(view)) return;
            child = LayoutInflater.from(view.getContext()).inflate(helper.layoutId, view, false);
            view.addView(child);
            container = view;
            view.placeAtStart();
        } else {
            host.show(container);
        }
    }

    public void hide() {
        if (provider != null) provider.hide();
    }

    /** Hides the floating view. */
    public void e() {
        hide();
    }

    public void cancel() {
        h();
    }

    /** Removes the floating view from its host and forgets it. */
    public void h() {
        if (provider != null) provider.remove();
        container = null;
        child = null;
    }

    /** The inflated layout, or null before show and after cancel. */
    public View getView() {
        return child;
    }
}
