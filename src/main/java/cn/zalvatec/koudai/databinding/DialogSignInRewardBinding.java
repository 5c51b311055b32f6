/*
 * Binds the views of the dialog_sign_in_reward layout to typed fields, so dialog code can reach
 * the earn-more button, the close icon, the progress bar and its texts without its own lookups. A
 * caller gets an instance from inflate, which builds the layout and passes it to bind, or calls
 * bind directly on a view it has already inflated. bind fetches nine ids in a fixed order and
 * throws at the first one that is absent, so a binding object exists only when every one of them
 * was found.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

/**
 * @Classname DialogSignInRewardBinding
 * @Description  领取签到成功时弹框
 */
public final class DialogSignInRewardBinding implements ViewBinding {
    /**
     * The layout's top view, which bind requires to be a ConstraintLayout and which getRoot
     * returns.
     */
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ShapeButton btnEarnMore;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView tvProgressText;
    @NonNull
    public final TextView tvSubtitle;

    /**
     * Private, so an instance comes only from bind after every lookup has succeeded; it receives
     * all nine checked views but keeps only the six exposed as fields.
     */
    private DialogSignInRewardBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeButton btnEarnMore,
                                      @NonNull ShapeConstraintLayout clDialogContent,
                                      @NonNull ShapeConstraintLayout clProgressCard, @NonNull ImageView ivClose,
                                      @NonNull ImageView ivWechatIcon, @NonNull ProgressBar progressBar,
                                      @NonNull TextView tvProgressText, @NonNull TextView tvSubtitle,
                                      @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnEarnMore = btnEarnMore;
        this.ivClose = ivClose;
        this.progressBar = progressBar;
        this.tvProgressText = tvProgressText;
        this.tvSubtitle = tvSubtitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSignInRewardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSignInRewardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply layout params for root, and
        // the addView below is what attaches it; with attachToParent true and a null parent,
        // addView throws NullPointerException.
        View root = inflater.inflate(R.layout.dialog_sign_in_reward, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSignInRewardBinding bind(@NonNull View rootView) {
        // id is set just before each lookup, so when a lookup breaks out of the block, id still
        // holds the id that failed.
        int id;
        missingId:
        {
            id = R.id.btnEarnMore;
            // Each cast assumes the view under this id has that type; a different type throws
            // ClassCastException instead of the missing-view error.
            ShapeButton btnEarnMore = (ShapeButton) ViewBindings.findChildViewById(rootView, id);
            if (btnEarnMore == null) {
                break missingId;
            }

            id = R.id.clDialogContent;
            ShapeConstraintLayout clDialogContent = (ShapeConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (clDialogContent == null) {
                break missingId;
            }

            id = R.id.clProgressCard;
            ShapeConstraintLayout clProgressCard = (ShapeConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (clProgressCard == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivWechatIcon;
            ImageView ivWechatIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivWechatIcon == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.tvProgressText;
            TextView tvProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvProgressText == null) {
                break missingId;
            }

            id = R.id.tvSubtitle;
            TextView tvSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvSubtitle == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout.
            return new DialogSignInRewardBinding((ConstraintLayout) rootView, btnEarnMore, clDialogContent,
                    clProgressCard, ivClose, ivWechatIcon, progressBar, tvProgressText, tvSubtitle, tvTitle);
        }
        // Example: if ivClose is absent, the checks for btnEarnMore, clDialogContent and
        // clProgressCard pass, the fourth breaks with id equal to R.id.ivClose, and the message
        // ends with that id's full resource name. When several views are absent, the first in this
        // order is the one reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
