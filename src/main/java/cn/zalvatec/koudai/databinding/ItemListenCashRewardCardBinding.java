/*
 * Binds the item_listen_cash_reward_card layout: a ConstraintLayout root, a FrameLayout
 * clCashPacket and two TextViews, tvAmount and tvDuration. bind finds the three children in that
 * order, stops at the first one missing and throws a NullPointerException naming its ID. Otherwise
 * all three become public fields.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class ItemListenCashRewardCardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout clCashPacket;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvDuration;

  private ItemListenCashRewardCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout clCashPacket, @NonNull TextView tvAmount, @NonNull TextView tvDuration) {
    this.rootView = rootView;
    this.clCashPacket = clCashPacket;
    this.tvAmount = tvAmount;
    this.tvDuration = tvDuration;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListenCashRewardCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListenCashRewardCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent give layout params without adopting the
    // root; the addView below does that only on request.
    View root = inflater.inflate(R.layout.item_listen_cash_reward_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListenCashRewardCardBinding bind(@NonNull View rootView) {
    int id;
    // A break here leaves id on the missing view; e.g. with clCashPacket present and tvAmount
    // absent, the message names tvAmount.
    missingId: {
      id = R.id.clCashPacket;
      // clCashPacket is found as a FrameLayout, so the layout view with this ID must be of that
      // type.
      FrameLayout clCashPacket = ViewBindings.findChildViewById(rootView, id);
      if (clCashPacket == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ConstraintLayout.
      return new ItemListenCashRewardCardBinding((ConstraintLayout) rootView, clCashPacket, tvAmount,
          tvDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
