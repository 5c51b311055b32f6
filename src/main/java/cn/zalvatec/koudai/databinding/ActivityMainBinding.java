/*
 * Binds the main screen layout: a ConstraintLayout holding a ViewPager2 and an included bottom tab
 * layout, which is exposed as its own nested binding rather than as a raw view. bind finds the
 * included root, binds it through LayoutMainTabBinding, then finds the pager, and throws naming
 * the ID if the include or the pager is missing.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.zalvatec.koudai.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Nested binding for the included tab bar, built from the view found under
     * R.id.includedBottom.
     */
    @NonNull
    public final LayoutMainTabBinding includedBottom;

    @NonNull
    public final ViewPager2 viewPager;

    private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull LayoutMainTabBinding includedBottom, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.includedBottom = includedBottom;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView; }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View view) {
        @SuppressWarnings("UnusedAssignment") int id = R.id.includedBottom;
        View includedBottom = ViewBindings.findChildViewById(view, id);
        if (includedBottom != null) {
            // Runs before the pager lookup, so any failure inside the nested bind surfaces before
            // viewPager is checked.
            LayoutMainTabBinding includedBottomBinding = LayoutMainTabBinding.bind(includedBottom);
            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
            if (viewPager != null) {
                // The cast requires the layout root to be a ConstraintLayout.
                return new ActivityMainBinding((ConstraintLayout) view, includedBottomBinding, viewPager);
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root, so bind looks up children
        // under it, not under parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        // A null parent with attachToParent true throws at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
