/*
 * Binds the in-app web page screen layout to typed references to its container frame, loading
 * progress bar, title bar and WebView. bind checks the four child views in order and throws naming
 * the first missing one, while the inflate methods inflate the layout and then call bind.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

import com.hjq.bar.TitleBar;

public final class ActivityH5Binding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final FrameLayout flH5Container;

    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final TitleBar titleBar;

    @NonNull
    public final WebView webView;

    /**
     * Layout IDs and field names differ here: the pb_h5_loading view is stored as loadingProgress
     * and tb_h5 as titleBar; the lookup goes by R.id, so renaming a field does not change which
     * view is found.
     */
    private ActivityH5Binding(@NonNull LinearLayout rootView, @NonNull FrameLayout flH5Container, @NonNull ProgressBar pbH5Loading, @NonNull TitleBar tbH5, @NonNull WebView webView) {
        this.rootView = rootView;
        this.flH5Container = flH5Container;
        this.loadingProgress = pbH5Loading;
        this.titleBar = tbH5;
        this.webView = webView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView; }

    @NonNull
    public static ActivityH5Binding bind(@NonNull View view) {
        // id is reassigned before each lookup so the throw below reports the ID that failed, for
        // example R.id.tb_h5 if the title bar is missing.
        @SuppressWarnings("UnusedAssignment") int id = R.id.fl_h5_container;
        FrameLayout flH5Container = ViewBindings.findChildViewById(view, id);
        if (flH5Container != null) {
            id = R.id.pb_h5_loading;
            ProgressBar pbH5Loading = ViewBindings.findChildViewById(view, id);
            if (pbH5Loading != null) {
                id = R.id.tb_h5;
                TitleBar tbH5 = ViewBindings.findChildViewById(view, id);
                if (tbH5 != null) {
                    id = R.id.webView;
                    WebView webView = ViewBindings.findChildViewById(view, id);
                    if (webView != null) {
                        // The view passed to bind must be a LinearLayout or this cast throws.
                        return new ActivityH5Binding((LinearLayout) view, flH5Container, pbH5Loading, tbH5, webView);
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ActivityH5Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityH5Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the returned view is the layout root, so bind receives that root
        // and not parent; parent only supplies layout params.
        View root = inflater.inflate(R.layout.activity_h5, parent, false);
        // A true attachToParent with a null parent throws here.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }
}
