/*
 * Binds the dialog_wechat_payment layout to typed fields and exposes the withdraw button, the
 * close icon and the main amount text to dialog code. inflate builds the layout and hands it to
 * bind, or a caller can run bind on a view it inflated itself. bind checks six ids in order and
 * throws at the first one absent. clDialogContent, llMainAmount and tvLookGet must exist for bind
 * to succeed, but the instance does not keep them.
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
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

public final class DialogWechatPaymentBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ShapeButton btnWithdraw;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final TextView tvMainAmount;

    /**
     * Private, so each instance comes from bind with all six looked-up views non-null; only three
     * of them, plus the root, are stored.
     */
    private DialogWechatPaymentBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeButton btnWithdraw,
                                       @NonNull ShapeConstraintLayout clDialogContent, @NonNull ImageView ivClose,
                                       @NonNull LinearLayout llMainAmount, @NonNull TextView tvLookGet,
                                       @NonNull TextView tvMainAmount) {
        this.rootView = rootView;
        this.btnWithdraw = btnWithdraw;
        this.ivClose = ivClose;
        this.tvMainAmount = tvMainAmount;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWechatPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and no attaching, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWechatPaymentBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind receives the layout's own root; with attachToParent
        // true, addView attaches it and throws NullPointerException if parent is null.
        View root = inflater.inflate(R.layout.dialog_wechat_payment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWechatPaymentBinding bind(@NonNull View rootView) {
        // Set before every lookup, so on a break id names the view that could not be found.
        int id;
        missingId:
        {
            id = R.id.btnWithdraw;
            ShapeButton btnWithdraw = (ShapeButton) ViewBindings.findChildViewById(rootView, id);
            if (btnWithdraw == null) {
                break missingId;
            }

            id = R.id.clDialogContent;
            ShapeConstraintLayout clDialogContent = (ShapeConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (clDialogContent == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.llMainAmount;
            LinearLayout llMainAmount = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llMainAmount == null) {
                break missingId;
            }

            id = R.id.tvLookGet;
            TextView tvLookGet = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvLookGet == null) {
                break missingId;
            }

            id = R.id.tvMainAmount;
            TextView tvMainAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMainAmount == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a ConstraintLayout; any other root type
            // throws ClassCastException.
            return new DialogWechatPaymentBinding((ConstraintLayout) rootView, btnWithdraw, clDialogContent, ivClose,
                    llMainAmount, tvLookGet, tvMainAmount);
        }
        // Example: without tvLookGet, the first four checks pass, the fifth breaks with id equal
        // to R.id.tvLookGet, and the NullPointerException message ends with that id's full
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
