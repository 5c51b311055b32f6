/*
 * Binds the views of the dialog_listen_cash_pending layout to typed final fields. The inflate
 * methods build the layout and pass its root to bind, and bind can also be called on an existing
 * tree. bind resolves twelve child ids in a fixed order and returns an instance only if every one
 * is present; otherwise it throws, naming the first missing id.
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

/**
 * Only bind creates instances, because the constructor is private.
 */
public final class DialogListenCashPendingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeFrameLayout btnClaimReward;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivHighest;

  @NonNull
  public final TextView tvAmountValue;

  @NonNull
  public final ShapeTextView tvBtnClaimReward;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes twelve child views but stores six of them. clAmountRow, clDialogContent,
   * ivTopDecoration, llAmountText, tvAmountPrefix and tvAmountSuffix are checked for presence
   * only.
   */
  private DialogListenCashPendingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeFrameLayout btnClaimReward, @NonNull ConstraintLayout clAmountRow,
      @NonNull ShapeConstraintLayout clDialogContent, @NonNull ImageView ivClose,
      @NonNull ImageView ivHighest, @NonNull ImageView ivTopDecoration,
      @NonNull LinearLayout llAmountText, @NonNull TextView tvAmountPrefix,
      @NonNull TextView tvAmountSuffix, @NonNull TextView tvAmountValue,
      @NonNull ShapeTextView tvBtnClaimReward, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClaimReward = btnClaimReward;
    this.ivClose = ivClose;
    this.ivHighest = ivHighest;
    this.tvAmountValue = tvAmountValue;
    this.tvBtnClaimReward = tvBtnClaimReward;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListenCashPendingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListenCashPendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is left to the explicit addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_listen_cash_pending, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListenCashPendingBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so after a break it names the view that was missing.
    int id;
    // A null from any lookup jumps past the return to the throw below.
    missingId: {
      id = R.id.btnClaimReward;
      ShapeFrameLayout btnClaimReward = ViewBindings.findChildViewById(rootView, id);
      if (btnClaimReward == null) {
        break missingId;
      }

      // A null here aborts the bind even though no field keeps this view. The same holds for the
      // other views that the constructor does not store.
      id = R.id.clAmountRow;
      ConstraintLayout clAmountRow = ViewBindings.findChildViewById(rootView, id);
      if (clAmountRow == null) {
        break missingId;
      }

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

      id = R.id.ivHighest;
      ImageView ivHighest = ViewBindings.findChildViewById(rootView, id);
      if (ivHighest == null) {
        break missingId;
      }

      id = R.id.ivTopDecoration;
      ImageView ivTopDecoration = ViewBindings.findChildViewById(rootView, id);
      if (ivTopDecoration == null) {
        break missingId;
      }

      id = R.id.llAmountText;
      LinearLayout llAmountText = ViewBindings.findChildViewById(rootView, id);
      if (llAmountText == null) {
        break missingId;
      }

      id = R.id.tvAmountPrefix;
      TextView tvAmountPrefix = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountPrefix == null) {
        break missingId;
      }

      id = R.id.tvAmountSuffix;
      TextView tvAmountSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountSuffix == null) {
        break missingId;
      }

      id = R.id.tvAmountValue;
      TextView tvAmountValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAmountValue == null) {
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

      // Runs only when all twelve lookups found their view. It throws a ClassCastException if the
      // root is not a ConstraintLayout.
      return new DialogListenCashPendingBinding((ConstraintLayout) rootView, btnClaimReward,
          clAmountRow, clDialogContent, ivClose, ivHighest, ivTopDecoration, llAmountText,
          tvAmountPrefix, tvAmountSuffix, tvAmountValue, tvBtnClaimReward, tvTitle);
    }
    // Reports only the first missing view in lookup order. With btnClaimReward and tvTitle both
    // absent, the message names btnClaimReward.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
