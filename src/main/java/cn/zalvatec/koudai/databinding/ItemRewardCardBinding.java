/*
 * Binds the views of the item_reward_card layout to typed fields: a coin icon frame, two coin
 * amount texts and a duration text, all under a ConstraintLayout root. Both inflate overloads
 * build the view tree and pass it to bind. bind looks up each child by id and either returns a
 * filled binding or throws, naming the first id it could not find. The fields are final and set
 * once in the private constructor, so a binding always holds every view.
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

public final class ItemRewardCardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout coinIconLayout;

  @NonNull
  public final TextView coinAmountTopText;

  @NonNull
  public final TextView coinAmountBottomText;

  @NonNull
  public final TextView durationText;

  private ItemRewardCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout coinIconLayout,
      @NonNull TextView coinAmountTopText,
      @NonNull TextView coinAmountBottomText,
      @NonNull TextView durationText) {
    this.rootView = rootView;
    this.coinIconLayout = coinIconLayout;
    this.coinAmountTopText = coinAmountTopText;
    this.coinAmountBottomText = coinAmountBottomText;
    this.durationText = durationText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRewardCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRewardCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the inflater returns the layout root itself
    // rather than the parent. Here parent only supplies layout params; the optional addView below
    // does the attaching, and bind always gets the layout root.
    View root = inflater.inflate(R.layout.item_reward_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRewardCardBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching. A break out of this block therefore leaves id at the
    // view that was missing, and no later view is looked up.
    missingId: {
      id = R.id.clCoinIcon;
      FrameLayout coinIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (coinIconLayout == null) {
        break missingId;
      }

      id = R.id.tvCoinAmountTop;
      TextView coinAmountTopText = ViewBindings.findChildViewById(rootView, id);
      if (coinAmountTopText == null) {
        break missingId;
      }

      id = R.id.tvCoinAmountBottom;
      TextView coinAmountBottomText = ViewBindings.findChildViewById(rootView, id);
      if (coinAmountBottomText == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      // Reached only when all four views were found; the cast throws if the inflated root is not a
      // ConstraintLayout.
      return new ItemRewardCardBinding((ConstraintLayout) rootView, coinIconLayout, coinAmountTopText, coinAmountBottomText, durationText);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
