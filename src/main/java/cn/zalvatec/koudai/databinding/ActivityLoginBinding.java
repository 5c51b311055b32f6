/*
 * Binds the login screen layout, rooted at a ConstraintLayout, to typed references to the WeChat
 * login button, agreement checkbox, agreement text and back text. bind checks nine child views in
 * a fixed order and returns a binding only when every one exists; otherwise it throws naming the
 * first missing ID. The inflate methods inflate the layout and hand the root to bind.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

/**
 * Only bind can construct instances, since the constructor is private.
 */
public final class ActivityLoginBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ShapeTextView btnWeChatLogin;

    @NonNull
    public final ImageView ivCheckbox;

    @NonNull
    public final TextView tvAgreement;

    @NonNull
    public final TextView tvBack;

    /**
     * The three container layouts, the logo image and the app name text are passed in but not kept
     * as fields, so they are reachable only through the root view, yet they must still exist for
     * bind to succeed.
     */
    private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeTextView btnWeChatLogin, @NonNull ConstraintLayout clAgreement, @NonNull ConstraintLayout clLoginArea, @NonNull ConstraintLayout clLogoArea, @NonNull ImageView ivCheckbox, @NonNull ImageView ivLogo, @NonNull TextView tvAgreement, @NonNull TextView tvAppName, @NonNull TextView tvBack) {
        this.rootView = rootView;
        this.btnWeChatLogin = btnWeChatLogin;
        this.ivCheckbox = ivCheckbox;
        this.tvAgreement = tvAgreement;
        this.tvBack = tvBack;
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView; }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View view) {
        // id tracks the lookup in progress; if, say, ivLogo is missing, the nested checks fall
        // through with id equal to R.id.ivLogo and the exception names it.
        @SuppressWarnings("UnusedAssignment") int id = R.id.btnWeChatLogin;
        ShapeTextView btnWeChatLogin = ViewBindings.findChildViewById(view, id);
        if (btnWeChatLogin != null) {
            // The container checks run between the button and the checkbox, so a missing container
            // is reported ahead of any later missing view.
            id = R.id.clAgreement;
            ConstraintLayout clAgreement = ViewBindings.findChildViewById(view, id);
            if (clAgreement != null) {
                id = R.id.clLoginArea;
                ConstraintLayout clLoginArea = ViewBindings.findChildViewById(view, id);
                if (clLoginArea != null) {
                    id = R.id.clLogoArea;
                    ConstraintLayout clLogoArea = ViewBindings.findChildViewById(view, id);
                    if (clLogoArea != null) {
                        id = R.id.ivCheckbox;
                        ImageView ivCheckbox = ViewBindings.findChildViewById(view, id);
                        if (ivCheckbox != null) {
                            id = R.id.ivLogo;
                            ImageView ivLogo = ViewBindings.findChildViewById(view, id);
                            if (ivLogo != null) {
                                id = R.id.tvAgreement;
                                TextView tvAgreement = ViewBindings.findChildViewById(view, id);
                                if (tvAgreement != null) {
                                    id = R.id.tvAppName;
                                    TextView tvAppName = ViewBindings.findChildViewById(view, id);
                                    if (tvAppName != null) {
                                        id = R.id.tvBack;
                                        TextView tvBack = ViewBindings.findChildViewById(view, id);
                                        if (tvBack != null) {
                                            // The view passed to bind must be a ConstraintLayout
                                            // for this cast to succeed.
                                            return new ActivityLoginBinding((ConstraintLayout) view, btnWeChatLogin, clAgreement, clLoginArea, clLogoArea, ivCheckbox, ivLogo, tvAgreement, tvAppName, tvBack);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the integer ID into a package-qualified name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout root itself, which is what bind must
        // receive.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        // With attachToParent true the parent must be non-null.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }
}
