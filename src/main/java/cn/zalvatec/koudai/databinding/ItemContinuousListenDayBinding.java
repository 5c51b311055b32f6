/*
 * Holds typed references to the views of one day entry in the item_continuous_listen_day layout:
 * the reward bubble with its amount and claimed texts, the day node and label, and two shape views
 * for a background line and a progress line. inflate loads the layout and passes it to bind, and
 * bind may also be used on a view inflated elsewhere. bind looks up ten children in a fixed order
 * and builds the binding only when every one is found; the first absent id ends the search and is
 * reported in a NullPointerException.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.view.ShapeView;
import cn.zalvatec.koudai.R;

public final class ItemContinuousListenDayBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clRewardBubble;

  @NonNull
  public final ImageView ivBubble;

  @NonNull
  public final ShapeView ivDayNode;

  @NonNull
  public final Space spaceBubbleGap;

  @NonNull
  public final TextView tvClaimed;

  @NonNull
  public final TextView tvDayText;

  @NonNull
  public final TextView tvRewardAmount;

  @NonNull
  public final ShapeView vLineBg;

  @NonNull
  public final ShapeView vLineProgress;

  /**
   * Private and called only from bind with views that were all found, which keeps the non-null
   * field annotations true.
   */
  private ItemContinuousListenDayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clRewardBubble, @NonNull ImageView ivBubble,
      @NonNull ShapeView ivDayNode, @NonNull ImageView ivRewardCoin,
      @NonNull Space spaceBubbleGap, @NonNull TextView tvClaimed, @NonNull TextView tvDayText,
      @NonNull TextView tvRewardAmount, @NonNull ShapeView vLineBg,
      @NonNull ShapeView vLineProgress) {
    this.rootView = rootView;
    this.clRewardBubble = clRewardBubble;
    this.ivBubble = ivBubble;
    this.ivDayNode = ivDayNode;
    this.spaceBubbleGap = spaceBubbleGap;
    this.tvClaimed = tvClaimed;
    this.tvDayText = tvDayText;
    this.tvRewardAmount = tvRewardAmount;
    this.vLineBg = vLineBg;
    this.vLineProgress = vLineProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContinuousListenDayBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContinuousListenDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, is used only to generate layout params; attaching is done by addView
    // below, so a true attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.item_continuous_listen_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContinuousListenDayBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id first, so a break carries the missing view's id to the code after
    // the block. Because ivRewardCoin is checked between ivDayNode and spaceBubbleGap, a layout
    // missing both ivRewardCoin and tvClaimed reports only ivRewardCoin.
    missingId: {
      id = R.id.clRewardBubble;
      ConstraintLayout clRewardBubble = ViewBindings.findChildViewById(rootView, id);
      if (clRewardBubble == null) {
        break missingId;
      }

      id = R.id.ivBubble;
      ImageView ivBubble = ViewBindings.findChildViewById(rootView, id);
      if (ivBubble == null) {
        break missingId;
      }

      id = R.id.ivDayNode;
      ShapeView ivDayNode = ViewBindings.findChildViewById(rootView, id);
      if (ivDayNode == null) {
        break missingId;
      }

      id = R.id.ivRewardCoin;
      ImageView ivRewardCoin = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardCoin == null) {
        break missingId;
      }

      id = R.id.spaceBubbleGap;
      Space spaceBubbleGap = ViewBindings.findChildViewById(rootView, id);
      if (spaceBubbleGap == null) {
        break missingId;
      }

      id = R.id.tvClaimed;
      TextView tvClaimed = ViewBindings.findChildViewById(rootView, id);
      if (tvClaimed == null) {
        break missingId;
      }

      id = R.id.tvDayText;
      TextView tvDayText = ViewBindings.findChildViewById(rootView, id);
      if (tvDayText == null) {
        break missingId;
      }

      id = R.id.tvRewardAmount;
      TextView tvRewardAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvRewardAmount == null) {
        break missingId;
      }

      id = R.id.vLineBg;
      ShapeView vLineBg = ViewBindings.findChildViewById(rootView, id);
      if (vLineBg == null) {
        break missingId;
      }

      id = R.id.vLineProgress;
      ShapeView vLineProgress = ViewBindings.findChildViewById(rootView, id);
      if (vLineProgress == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast assumes the layout root is a
      // ConstraintLayout and throws ClassCastException if it is not.
      return new ItemContinuousListenDayBinding((ConstraintLayout) rootView, clRewardBubble,
          ivBubble, ivDayNode, ivRewardCoin, spaceBubbleGap, tvClaimed, tvDayText,
          tvRewardAmount, vLineBg, vLineProgress);
    }
    // Resolves the failing numeric id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
