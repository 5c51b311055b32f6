/*
 * Binds the earnings record layout, whose root is a ConstraintLayout, to typed references for its
 * top bar, back image, recordContainer FrameLayout and four text views. inflate builds
 * R.layout.activity_earnings_record and passes the root to bind. bind checks eleven ids in a fixed
 * order and throws for the first one missing. The returned binding holds only final fields, set
 * once in the private constructor, so it has no other state to keep in step.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.zalvatec.koudai.R;

public final class ActivityEarningsRecordBinding implements ViewBinding {
  /**
   * Same object bind received; the cast in bind means the layout root must be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final ImageView ivBack;

  /**
   * A plain FrameLayout reference; nothing in this binding places content in it.
   */
  @NonNull
  public final FrameLayout recordContainer;

  @NonNull
  public final TextView tvCashAmount;

  @NonNull
  public final TextView tvCashTotal;

  @NonNull
  public final TextView tvCashWithdrawn;

  @NonNull
  public final TextView tvRule;

  /**
   * clHeader arrives as a ShapeConstraintLayout and clSummaryCard as a ShapeLinearLayout, and
   * neither gets a field, as with llCashBalance and tvSectionTitle.
   */
  private ActivityEarningsRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeConstraintLayout clHeader, @NonNull ShapeLinearLayout clSummaryCard,
      @NonNull ConstraintLayout clTopBar, @NonNull ImageView ivBack,
      @NonNull LinearLayout llCashBalance, @NonNull FrameLayout recordContainer,
      @NonNull TextView tvCashAmount, @NonNull TextView tvCashTotal,
      @NonNull TextView tvCashWithdrawn, @NonNull TextView tvRule,
      @NonNull TextView tvSectionTitle) {
    this.rootView = rootView;
    this.clTopBar = clTopBar;
    this.ivBack = ivBack;
    this.recordContainer = recordContainer;
    this.tvCashAmount = tvCashAmount;
    this.tvCashTotal = tvCashTotal;
    this.tvCashWithdrawn = tvCashWithdrawn;
    this.tvRule = tvRule;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEarningsRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEarningsRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not parent, is returned; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_earnings_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only once the root is already inside
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all eleven ids. Typed lookups also constrain the layout:
   * the view with id clSummaryCard must be a ShapeLinearLayout or subclass, and clHeader a
   * ShapeConstraintLayout, or the assignment throws ClassCastException rather than the
   * missing-view exception.
   */
  @NonNull
  public static ActivityEarningsRecordBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.clHeader;
      ShapeConstraintLayout clHeader = ViewBindings.findChildViewById(rootView, id);
      if (clHeader == null) {
        break missingId;
      }

      id = R.id.clSummaryCard;
      ShapeLinearLayout clSummaryCard = ViewBindings.findChildViewById(rootView, id);
      if (clSummaryCard == null) {
        break missingId;
      }

      id = R.id.clTopBar;
      ConstraintLayout clTopBar = ViewBindings.findChildViewById(rootView, id);
      if (clTopBar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llCashBalance;
      LinearLayout llCashBalance = ViewBindings.findChildViewById(rootView, id);
      if (llCashBalance == null) {
        break missingId;
      }

      id = R.id.recordContainer;
      FrameLayout recordContainer = ViewBindings.findChildViewById(rootView, id);
      if (recordContainer == null) {
        break missingId;
      }

      id = R.id.tvCashAmount;
      TextView tvCashAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCashAmount == null) {
        break missingId;
      }

      id = R.id.tvCashTotal;
      TextView tvCashTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvCashTotal == null) {
        break missingId;
      }

      id = R.id.tvCashWithdrawn;
      TextView tvCashWithdrawn = ViewBindings.findChildViewById(rootView, id);
      if (tvCashWithdrawn == null) {
        break missingId;
      }

      id = R.id.tvRule;
      TextView tvRule = ViewBindings.findChildViewById(rootView, id);
      if (tvRule == null) {
        break missingId;
      }

      id = R.id.tvSectionTitle;
      TextView tvSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each argument is non-null, as the
      // constructor's annotations expect.
      return new ActivityEarningsRecordBinding((ConstraintLayout) rootView, clHeader, clSummaryCard,
          clTopBar, ivBack, llCashBalance, recordContainer, tvCashAmount, tvCashTotal,
          tvCashWithdrawn, tvRule, tvSectionTitle);
    }
    // Example: with tvCashTotal absent, the seven earlier lookups succeed and the eighth breaks
    // out, leaving id as R.id.tvCashTotal. getResourceName then gives a name ending in
    // id/tvCashTotal for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException so callers see the same type as other failed non-null
    // lookups; catch that type to handle a layout lacking a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
