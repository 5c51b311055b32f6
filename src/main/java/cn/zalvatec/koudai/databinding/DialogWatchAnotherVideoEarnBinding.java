/*
 * Binds the dialog_watch_another_video_earn layout to typed fields so dialog code can set the
 * amount, title and subtitle progress texts and attach handlers to the claim container, the
 * give-up text and the close icon. inflate builds the layout and passes it to bind. bind looks up
 * twelve ids one after another and returns a binding only if all of them resolve, otherwise it
 * throws, naming the first one missing. Three of the looked-up views, clDialogContent, llAmount
 * and tvDialogSubtitleHeadline, must be present but are not exposed as fields.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.layout.ShapeFrameLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class DialogWatchAnotherVideoEarnBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Typed as ShapeFrameLayout, so bind's cast fails with ClassCastException if the layout puts a
     * view of an unrelated type under btnClaimReward.
     */
    @NonNull
    public final ShapeFrameLayout btnClaimReward;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final ImageView ivTopDecoration;

    @NonNull
    public final LinearLayout llDialogSubtitle;

    /**
     * A ShapeTextView, so bind needs that type, or a subclass of it, under tvBtnClaimReward.
     */
    @NonNull
    public final ShapeTextView tvBtnClaimReward;

    @NonNull
    public final TextView tvDialogSubtitleProgress;

    @NonNull
    public final TextView tvGiveUpReward;

    @NonNull
    public final TextView tvMainAmount;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private, and called only by bind once all twelve lookups have returned views; it takes
     * thirteen views including the root and stores ten of them.
     */
    private DialogWatchAnotherVideoEarnBinding(@NonNull ConstraintLayout rootView,
                                               @NonNull ShapeFrameLayout btnClaimReward,
                                               @NonNull ShapeConstraintLayout clDialogContent,
                                               @NonNull ImageView ivClose,
                                               @NonNull ImageView ivTopDecoration,
                                               @NonNull LinearLayout llAmount,
                                               @NonNull LinearLayout llDialogSubtitle,
                                               @NonNull ShapeTextView tvBtnClaimReward,
                                               @NonNull ImageView tvDialogSubtitleHeadline,
                                               @NonNull TextView tvDialogSubtitleProgress,
                                               @NonNull TextView tvGiveUpReward,
                                               @NonNull TextView tvMainAmount,
                                               @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnClaimReward = btnClaimReward;
        this.ivClose = ivClose;
        this.ivTopDecoration = ivTopDecoration;
        this.llDialogSubtitle = llDialogSubtitle;
        this.tvBtnClaimReward = tvBtnClaimReward;
        this.tvDialogSubtitleProgress = tvDialogSubtitleProgress;
        this.tvGiveUpReward = tvGiveUpReward;
        this.tvMainAmount = tvMainAmount;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWatchAnotherVideoEarnBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root is left unattached and gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWatchAnotherVideoEarnBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent,
                                                             boolean attachToParent) {
        // attachToRoot is false so that the returned view is the layout's root, which bind needs;
        // when attachToParent is true, addView attaches it and throws NullPointerException if
        // parent is null.
        View root = inflater.inflate(R.layout.dialog_watch_another_video_earn, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWatchAnotherVideoEarnBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so after a break it identifies the lookup that
        // returned null.
        int id;
        missingId:
        {
            id = R.id.btnClaimReward;
            ShapeFrameLayout btnClaimReward = (ShapeFrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (btnClaimReward == null) {
                break missingId;
            }

            id = R.id.clDialogContent;
            // Each lookup result is cast to the type declared for it; a view of an unrelated type
            // under the same id throws ClassCastException here rather than the missing-view error.
            ShapeConstraintLayout clDialogContent =
                    (ShapeConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (clDialogContent == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ivTopDecoration;
            ImageView ivTopDecoration = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivTopDecoration == null) {
                break missingId;
            }

            id = R.id.llAmount;
            LinearLayout llAmount = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llAmount == null) {
                break missingId;
            }

            id = R.id.llDialogSubtitle;
            LinearLayout llDialogSubtitle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llDialogSubtitle == null) {
                break missingId;
            }

            id = R.id.tvBtnClaimReward;
            ShapeTextView tvBtnClaimReward = (ShapeTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvBtnClaimReward == null) {
                break missingId;
            }

            id = R.id.tvDialogSubtitleHeadline;
            // The cast requires an ImageView under tvDialogSubtitleHeadline; a plain TextView
            // there would throw ClassCastException.
            ImageView tvDialogSubtitleHeadline = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (tvDialogSubtitleHeadline == null) {
                break missingId;
            }

            id = R.id.tvDialogSubtitleProgress;
            TextView tvDialogSubtitleProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDialogSubtitleProgress == null) {
                break missingId;
            }

            id = R.id.tvGiveUpReward;
            TextView tvGiveUpReward = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvGiveUpReward == null) {
                break missingId;
            }

            id = R.id.tvMainAmount;
            TextView tvMainAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMainAmount == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root cast requires dialog_watch_another_video_earn to have a ConstraintLayout at
            // its top.
            return new DialogWatchAnotherVideoEarnBinding((ConstraintLayout) rootView, btnClaimReward,
                    clDialogContent, ivClose, ivTopDecoration, llAmount, llDialogSubtitle, tvBtnClaimReward,
                    tvDialogSubtitleHeadline, tvDialogSubtitleProgress, tvGiveUpReward, tvMainAmount, tvTitle);
        }
        // Example: if tvGiveUpReward is missing, the first nine lookups succeed, the tenth breaks
        // with id equal to R.id.tvGiveUpReward, and the thrown message ends with that id's full
        // resource name. If both it and tvTitle are missing, only tvGiveUpReward is reported,
        // because it is checked first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
