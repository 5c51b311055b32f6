/*
 * Binds the views of the dialog_listen_cash_reward layout to typed final fields. Inflation goes
 * through bind, which looks up seven child ids in order and builds an instance only when all are
 * present; otherwise it throws with the first missing id's resource name.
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

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.layout.ShapeFrameLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class DialogListenCashRewardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeFrameLayout btnClaimReward;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvAmountText;

  @NonNull
  public final ShapeTextView tvBtnClaimReward;

  @NonNull
  public final TextView tvTitle;

  /**
   * Receives clDialogContent and ivTopDecoration without storing them, so bind only checks that
   * they exist.
   */
  private DialogListenCashRewardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeFrameLayout btnClaimReward, @NonNull ShapeConstraintLayout clDialogContent,
      @NonNull ImageView ivClose, @NonNull ImageView ivTopDecoration,
      @NonNull TextView tvAmountText, @NonNull ShapeTextView tvBtnClaimReward,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClaimReward = btnClaimReward;
    this.ivClose = ivClose;
    this.tvAmountText = tvAmountText;
    this.tvBtnClaimReward = tvBtnClaimReward;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListenCashRewardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListenCashRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view stays unattached here. When attachToParent is true, the addView below attaches it
    // and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_listen_cash_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListenCashRewardBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so it identifies the failed one when control breaks out.
    int id;
    missingId: {
      id = R.id.btnClaimReward;
      ShapeFrameLayout btnClaimReward = ViewBindings.findChildViewById(rootView, id);
      if (btnClaimReward == null) {
        break missingId;
      }

      // Its lookup still gates the bind: a null here throws even though no field keeps the view.
      id = R.id.clDialogContent;
      ShapeConstraintLayout clDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (clDialogContent == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivTopDecoration;
      ImageView ivTopDecoration = ViewBindings.findChildViewById(rootView, id);
      if (ivTopDecoration == null) {
        break missingId;
      }

      id = R.id.tvAmountText;
      TextView tvAmountText = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountText == null) {
        break missingId;
      }

      id = R.id.tvBtnClaimReward;
      ShapeTextView tvBtnClaimReward = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnClaimReward == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned views. The root must be a ConstraintLayout
      // or the cast fails.
      return new DialogListenCashRewardBinding((ConstraintLayout) rootView, btnClaimReward,
          clDialogContent, ivClose, ivTopDecoration, tvAmountText, tvBtnClaimReward, tvTitle);
    }
    // Converts the id into its resource name for the message. If ivClose and tvTitle were both
    // missing, ivClose would be named, because it is looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
