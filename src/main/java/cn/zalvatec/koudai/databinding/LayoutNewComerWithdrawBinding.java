/*
 * Binds the newcomer withdraw card layout, whose root is a ShapeConstraintLayout, and exposes the
 * withdraw button, the red-packet image, four text views and the root. bind checks each required
 * child below the root in a fixed order and throws a NullPointerException naming the first id it
 * cannot find. The root is exposed twice, as rootView and as container, because bind takes
 * container from the root itself instead of looking it up.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class LayoutNewComerWithdrawBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeTextView btnWithdraw;

  @NonNull
  public final ShapeConstraintLayout container;

  @NonNull
  public final ImageView ivRedPacket;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final ShapeTextView tvTag;

  @NonNull
  public final TextView tvTitle;

  /**
   * llDescRow and llTitleRow are required and passed in, but no field keeps them, so callers reach
   * them only through the root.
   */
  private LayoutNewComerWithdrawBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeTextView btnWithdraw, @NonNull ShapeConstraintLayout container,
      @NonNull ImageView ivRedPacket, @NonNull LinearLayout llDescRow,
      @NonNull LinearLayout llTitleRow, @NonNull TextView tvAmount, @NonNull TextView tvDesc,
      @NonNull ShapeTextView tvTag, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnWithdraw = btnWithdraw;
    this.container = container;
    this.ivRedPacket = ivRedPacket;
    this.tvAmount = tvAmount;
    this.tvDesc = tvDesc;
    this.tvTag = tvTag;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNewComerWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNewComerWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated card itself is returned; when attachToParent is
    // true, the card is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.layout_new_comer_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNewComerWithdrawBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // Lookups stop at the first null, so if llDescRow and tvAmount are both absent, only llDescRow
    // is named.
    missingId: {
      id = R.id.btnWithdraw;
      ShapeTextView btnWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (btnWithdraw == null) {
        break missingId;
      }

      // The container view is the root, so container and rootView refer to the same object; a root
      // that is not a ShapeConstraintLayout throws ClassCastException here, ahead of the remaining
      // lookups.
      ShapeConstraintLayout container = (ShapeConstraintLayout) rootView;

      id = R.id.ivRedPacket;
      ImageView ivRedPacket = ViewBindings.findChildViewById(rootView, id);
      if (ivRedPacket == null) {
        break missingId;
      }

      id = R.id.llDescRow;
      LinearLayout llDescRow = ViewBindings.findChildViewById(rootView, id);
      if (llDescRow == null) {
        break missingId;
      }

      id = R.id.llTitleRow;
      LinearLayout llTitleRow = ViewBindings.findChildViewById(rootView, id);
      if (llTitleRow == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTag;
      ShapeTextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Both rootView and container receive the same cast root view.
      return new LayoutNewComerWithdrawBinding((ShapeConstraintLayout) rootView, btnWithdraw,
          container, ivRedPacket, llDescRow, llTitleRow, tvAmount, tvDesc, tvTag, tvTitle);
    }
    // Only a break from the labelled block reaches this line, so id names the view whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
