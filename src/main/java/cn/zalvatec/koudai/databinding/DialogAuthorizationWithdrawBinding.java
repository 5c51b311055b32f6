/*
 * Maps the dialog_authorization_withdraw layout onto typed view fields. The inflate overloads
 * create the view tree and pass its root to bind. bind checks fifteen child ids in a fixed order
 * and stops at the first one it cannot find, reporting that id by resource name. When every lookup
 * succeeds, it passes all the views to the private constructor, which stores the root plus
 * btnWatchAd, ivClose and tvAmount. Callers read those public final fields after binding, and
 * getRoot hands back the root for use as dialog content.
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
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.veldelor.lib_base.views.shape.view.ShapeView;
import cn.zalvatec.koudai.R;

public final class DialogAuthorizationWithdrawBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Set once from bind and never reassigned, so this and the other public fields always belong to
   * the same inflated tree as rootView.
   */
  @NonNull
  public final ShapeTextView btnWatchAd;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvAmount;

  /**
   * Receives every view bind looked up, in bind's lookup order. Only the root and three views
   * become fields, so callers can reach only those.
   */
  private DialogAuthorizationWithdrawBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeTextView btnWatchAd, @NonNull ShapeConstraintLayout clDialogContent,
      @NonNull ShapeConstraintLayout clProgressCard, @NonNull ImageView ivClose,
      @NonNull ImageView ivStep1Check, @NonNull ImageView ivStep2Check,
      @NonNull LinearLayout llAmount, @NonNull TextView tvAmount, @NonNull TextView tvStep1Title,
      @NonNull TextView tvStep2Sub, @NonNull TextView tvStep2Title, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle, @NonNull ShapeView vConnector, @NonNull ShapeView vGradientTop) {
    this.rootView = rootView;
    this.btnWatchAd = btnWatchAd;
    this.ivClose = ivClose;
    this.tvAmount = tvAmount;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAuthorizationWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAuthorizationWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false gives the root parent-based layout params without
    // adding it. The explicit addView below runs only when attachToParent is true, so parent must
    // then be non-null or the call fails.
    View root = inflater.inflate(R.layout.dialog_authorization_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAuthorizationWithdrawBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup assigns id before searching, so a break out of this labeled block leaves id
    // pointing at the view that was missing. The search covers only the views listed below.
    // Removing or renaming any of these ids in the layout makes every bind call throw, even for
    // views the binding does not store.
    missingId: {
      // Lookups run in the order the constructor takes its arguments, so when several views are
      // missing, only the first in this order is reported.
      id = R.id.btnWatchAd;
      ShapeTextView btnWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchAd == null) {
        break missingId;
      }

      id = R.id.clDialogContent;
      ShapeConstraintLayout clDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (clDialogContent == null) {
        break missingId;
      }

      id = R.id.clProgressCard;
      ShapeConstraintLayout clProgressCard = ViewBindings.findChildViewById(rootView, id);
      if (clProgressCard == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivStep1Check;
      ImageView ivStep1Check = ViewBindings.findChildViewById(rootView, id);
      if (ivStep1Check == null) {
        break missingId;
      }

      id = R.id.ivStep2Check;
      ImageView ivStep2Check = ViewBindings.findChildViewById(rootView, id);
      if (ivStep2Check == null) {
        break missingId;
      }

      id = R.id.llAmount;
      LinearLayout llAmount = ViewBindings.findChildViewById(rootView, id);
      if (llAmount == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvStep1Title;
      TextView tvStep1Title = ViewBindings.findChildViewById(rootView, id);
      if (tvStep1Title == null) {
        break missingId;
      }

      id = R.id.tvStep2Sub;
      TextView tvStep2Sub = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2Sub == null) {
        break missingId;
      }

      id = R.id.tvStep2Title;
      TextView tvStep2Title = ViewBindings.findChildViewById(rootView, id);
      if (tvStep2Title == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vConnector;
      ShapeView vConnector = ViewBindings.findChildViewById(rootView, id);
      if (vConnector == null) {
        break missingId;
      }

      id = R.id.vGradientTop;
      ShapeView vGradientTop = ViewBindings.findChildViewById(rootView, id);
      if (vGradientTop == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout; a different root type throws
      // ClassCastException here rather than the missing-view error.
      return new DialogAuthorizationWithdrawBinding((ConstraintLayout) rootView, btnWatchAd,
          clDialogContent, clProgressCard, ivClose, ivStep1Check, ivStep2Check, llAmount, tvAmount,
          tvStep1Title, tvStep2Sub, tvStep2Title, tvSubtitle, tvTitle, vConnector, vGradientTop);
    }
    // Only reachable through a break; getResourceName converts the numeric id to package:type/name
    // form so the exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
