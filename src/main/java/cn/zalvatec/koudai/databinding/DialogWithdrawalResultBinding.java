/*
 * Turns the dialog_withdrawal_result layout into one object holding typed references to its views.
 * Either inflate overload inflates the layout, can add it to a parent, and then passes the root to
 * bind. bind can also be called on a root that was inflated elsewhere. It looks up every required
 * child id in a fixed order and builds the binding only when all of them are found; otherwise it
 * throws, naming the first id that was absent. All fields are final and are set once in the
 * private constructor, so a binding always refers to a single inflated view tree.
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
 * Instances come only from bind, so every public field is non-null once a binding exists.
 */
public final class DialogWithdrawalResultBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to ConstraintLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeButton btnConfirm;

  @NonNull
  public final ShapeConstraintLayout clCard;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivTitleIcon;

  @NonNull
  public final LinearLayout llCardAmount;

  @NonNull
  public final ImageView tagMax;

  @NonNull
  public final TextView tvArrivalTip;

  @NonNull
  public final TextView tvCardAmount;

  @NonNull
  public final TextView tvCardTip;

  @NonNull
  public final TextView tvCardTitle;

  @NonNull
  public final TextView tvCardWithdrawInfo;

  @NonNull
  public final TextView tvCardYuan;

  @NonNull
  public final TextView tvMainAmount;

  @NonNull
  public final TextView tvMainYuan;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewDivider;

  /**
   * Called only from bind, after every lookup has succeeded; the arguments arrive in the same
   * order in which bind searched for them.
   */
  private DialogWithdrawalResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeButton btnConfirm, @NonNull ShapeConstraintLayout clCard,
      @NonNull ShapeConstraintLayout clDialogContent, @NonNull ImageView ivClose,
      @NonNull ImageView ivTitleIcon, @NonNull LinearLayout llCardAmount,
      @NonNull LinearLayout llMainAmount, @NonNull LinearLayout llTitle, @NonNull ImageView tagMax,
      @NonNull TextView tvArrivalTip, @NonNull TextView tvCardAmount, @NonNull TextView tvCardTip,
      @NonNull TextView tvCardTitle, @NonNull TextView tvCardWithdrawInfo,
      @NonNull TextView tvCardYuan, @NonNull TextView tvMainAmount, @NonNull TextView tvMainYuan,
      @NonNull TextView tvTitle, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.clCard = clCard;
    this.ivClose = ivClose;
    this.ivTitleIcon = ivTitleIcon;
    this.llCardAmount = llCardAmount;
    this.tagMax = tagMax;
    this.tvArrivalTip = tvArrivalTip;
    this.tvCardAmount = tvCardAmount;
    this.tvCardTip = tvCardTip;
    this.tvCardTitle = tvCardTitle;
    this.tvCardWithdrawInfo = tvCardWithdrawInfo;
    this.tvCardYuan = tvCardYuan;
    this.tvMainAmount = tvMainAmount;
    this.tvMainYuan = tvMainYuan;
    this.tvTitle = tvTitle;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the root stored at construction, the same object on every call.
    return rootView;
  }

  @NonNull
  public static DialogWithdrawalResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the layout's root element have no
    // parent to build LayoutParams from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWithdrawalResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself here: a non-null parent only supplies LayoutParams for
    // the root, and attaching is done by the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_withdrawal_result, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown after root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, and each id below must be found under it by
   * ViewBindings.findChildViewById.
   */
  @NonNull
  public static DialogWithdrawalResultBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up; it is reported if that view is missing.
    int id;
    // A failed lookup breaks out of this block and skips the return, so control reaches the throw
    // with id still holding the view that was not found. Ids are checked in this order: if
    // btnConfirm and tvTitle are both absent, the message names btnConfirm.
    missingId: {
      id = R.id.btnConfirm;
      ShapeButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.clCard;
      ShapeConstraintLayout clCard = ViewBindings.findChildViewById(rootView, id);
      if (clCard == null) {
        break missingId;
      }

      // Every id checked in this block must exist in the layout, even one the binding keeps no
      // field for; removing it from the XML makes bind throw.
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

      id = R.id.ivTitleIcon;
      ImageView ivTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleIcon == null) {
        break missingId;
      }

      id = R.id.llCardAmount;
      LinearLayout llCardAmount = ViewBindings.findChildViewById(rootView, id);
      if (llCardAmount == null) {
        break missingId;
      }

      id = R.id.llMainAmount;
      LinearLayout llMainAmount = ViewBindings.findChildViewById(rootView, id);
      if (llMainAmount == null) {
        break missingId;
      }

      id = R.id.llTitle;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.tagMax;
      ImageView tagMax = ViewBindings.findChildViewById(rootView, id);
      if (tagMax == null) {
        break missingId;
      }

      id = R.id.tvArrivalTip;
      TextView tvArrivalTip = ViewBindings.findChildViewById(rootView, id);
      if (tvArrivalTip == null) {
        break missingId;
      }

      id = R.id.tvCardAmount;
      TextView tvCardAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCardAmount == null) {
        break missingId;
      }

      id = R.id.tvCardTip;
      TextView tvCardTip = ViewBindings.findChildViewById(rootView, id);
      if (tvCardTip == null) {
        break missingId;
      }

      id = R.id.tvCardTitle;
      TextView tvCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCardTitle == null) {
        break missingId;
      }

      id = R.id.tvCardWithdrawInfo;
      TextView tvCardWithdrawInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCardWithdrawInfo == null) {
        break missingId;
      }

      id = R.id.tvCardYuan;
      TextView tvCardYuan = ViewBindings.findChildViewById(rootView, id);
      if (tvCardYuan == null) {
        break missingId;
      }

      id = R.id.tvMainAmount;
      TextView tvMainAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvMainAmount == null) {
        break missingId;
      }

      id = R.id.tvMainYuan;
      TextView tvMainYuan = ViewBindings.findChildViewById(rootView, id);
      if (tvMainYuan == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewDivider;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new DialogWithdrawalResultBinding((ConstraintLayout) rootView, btnConfirm, clCard,
          clDialogContent, ivClose, ivTitleIcon, llCardAmount, llMainAmount, llTitle, tagMax,
          tvArrivalTip, tvCardAmount, tvCardTip, tvCardTitle, tvCardWithdrawInfo, tvCardYuan,
          tvMainAmount, tvMainYuan, tvTitle, viewDivider);
    }
    // getResourceName returns the full package:type/entry name, for example
    // cn.zalvatec.koudai:id/tvTitle. It throws Resources.NotFoundException if id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so it propagates out of bind or inflate to the caller; no partial binding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
