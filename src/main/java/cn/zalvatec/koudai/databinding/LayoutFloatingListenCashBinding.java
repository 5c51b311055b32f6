/*
 * Wraps the inflated floating listen-cash layout, whose root is a ConstraintLayout, and exposes
 * only that root to callers. Either inflate overload builds the view tree and hands it to bind,
 * which checks in a fixed order that each required child id exists below the root before building
 * the binding. The first absent child stops the checks and is reported by resource name in a
 * NullPointerException, so a layout edit that drops or renames one of these ids fails when the
 * binding is created.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class LayoutFloatingListenCashBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The child views arrive here so that bind can pass along what it verified, but only rootView is
   * stored, so callers reach the children through getRoot.
   */
  private LayoutFloatingListenCashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeTextView btnLabel, @NonNull ConstraintLayout clIcon,
      @NonNull ConstraintLayout root, @NonNull ImageView ivCashFloatBg,
      @NonNull LinearLayout llCenterText, @NonNull Space spaceBadgeTop,
      @NonNull AppCompatTextView tvCenterLine1, @NonNull AppCompatTextView tvCenterLine2,
      @NonNull ShapeTextView tvPendingBadge) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingListenCashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingListenCashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params from parent
    // and still return the inflated root, which addView then attaches; with attachToParent true,
    // parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.layout_floating_listen_cash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingListenCashBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this labelled block with id still set to that view, so only
    // the first missing id in this order is reported; if ivCashFloatBg is absent, for example, the
    // checks from llCenterText onward never run.
    missingId: {
      id = R.id.btnLabel;
      ShapeTextView btnLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnLabel == null) {
        break missingId;
      }

      id = R.id.clIcon;
      ConstraintLayout clIcon = ViewBindings.findChildViewById(rootView, id);
      if (clIcon == null) {
        break missingId;
      }

      // The root is taken by cast rather than looked up, because findChildViewById searches only
      // below rootView; a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.ivCashFloatBg;
      ImageView ivCashFloatBg = ViewBindings.findChildViewById(rootView, id);
      if (ivCashFloatBg == null) {
        break missingId;
      }

      id = R.id.llCenterText;
      LinearLayout llCenterText = ViewBindings.findChildViewById(rootView, id);
      if (llCenterText == null) {
        break missingId;
      }

      id = R.id.spaceBadgeTop;
      Space spaceBadgeTop = ViewBindings.findChildViewById(rootView, id);
      if (spaceBadgeTop == null) {
        break missingId;
      }

      id = R.id.tvCenterLine1;
      AppCompatTextView tvCenterLine1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterLine1 == null) {
        break missingId;
      }

      id = R.id.tvCenterLine2;
      AppCompatTextView tvCenterLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCenterLine2 == null) {
        break missingId;
      }

      id = R.id.tvPendingBadge;
      ShapeTextView tvPendingBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingBadge == null) {
        break missingId;
      }

      return new LayoutFloatingListenCashBinding((ConstraintLayout) rootView, btnLabel, clIcon,
          root, ivCashFloatBg, llCenterText, spaceBadgeTop, tvCenterLine1, tvCenterLine2,
          tvPendingBadge);
    }
    // getResourceName returns the package:type/entry form, so the message names the exact layout
    // id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
