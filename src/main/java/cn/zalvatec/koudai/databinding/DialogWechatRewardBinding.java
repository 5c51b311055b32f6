/*
 * Binds the dialog_wechat_reward layout to typed fields and gives dialog code the withdraw button,
 * the close icon and the coin amount text. inflate builds the layout and passes it to bind, which
 * can also be used alone on an already inflated view. bind resolves six ids in a fixed order and
 * throws at the first absent one. clDialogContent, llCoinAmount and tvTitle must be present, but
 * they are not kept after bind.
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

/**
 * @Classname DialogWechatRewardBinding
 * @Description  微信提现时奖励弹框
 */
public final class DialogWechatRewardBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final ShapeButton btnWithdrawToWechat;
    @NonNull
    public final ImageView ivClose;
    @NonNull
    public final TextView tvCoinAmount;

    /**
     * Private, and reached only from bind once every lookup has succeeded; it receives six child
     * views and stores three.
     */
    private DialogWechatRewardBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull ShapeButton btnWithdrawToWechat,
                                      @NonNull ShapeConstraintLayout clDialogContent, @NonNull ImageView ivClose,
                                      @NonNull LinearLayout llCoinAmount, @NonNull TextView tvCoinAmount,
                                      @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnWithdrawToWechat = btnWithdrawToWechat;
        this.ivClose = ivClose;
        this.tvCoinAmount = tvCoinAmount;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWechatRewardBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent, so the root is neither attached nor given layout params by
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWechatRewardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the layout root as the returned view for bind;
        // attaching is then done by addView, which throws NullPointerException if attachToParent
        // is true and parent is null.
        View root = inflater.inflate(R.layout.dialog_wechat_reward, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogWechatRewardBinding bind(@NonNull View rootView) {
        // id always holds the id being looked up, so the error path after the block reports the
        // failed one.
        int id;
        missingId:
        {
            id = R.id.btnWithdrawToWechat;
            // Casting here means a view of an unrelated type under btnWithdrawToWechat throws
            // ClassCastException instead of the missing-view error.
            ShapeButton btnWithdrawToWechat = (ShapeButton) ViewBindings.findChildViewById(rootView, id);
            if (btnWithdrawToWechat == null) {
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

            id = R.id.llCoinAmount;
            LinearLayout llCoinAmount = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llCoinAmount == null) {
                break missingId;
            }

            id = R.id.tvCoinAmount;
            TextView tvCoinAmount = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvCoinAmount == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new DialogWechatRewardBinding((ConstraintLayout) rootView, btnWithdrawToWechat, clDialogContent,
                    ivClose, llCoinAmount, tvCoinAmount, tvTitle);
        }
        // Example: if llCoinAmount is absent, the first three checks pass, the fourth breaks with
        // id equal to R.id.llCoinAmount, and the thrown message carries that id's full resource
        // name after the fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
