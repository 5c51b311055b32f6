/*
 * Binds the item_treasure_chest layout to typed fields: a ConstraintLayout root, an image, a
 * shape-drawn linear layout, three text views and three shape views. The inflate overloads build
 * the view tree and hand it to bind, while callers that already hold a tree call bind directly.
 * bind looks up each child by ID in a fixed order and stops at the first one that is absent,
 * throwing a NullPointerException that names it. Only bind calls the private constructor, so each
 * final field is set once and is never null.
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

import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeView;
import cn.zalvatec.koudai.R;

public final class ItemTreasureChestBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView treasureChest;

  @NonNull
  public final ShapeLinearLayout boxLayout;

  @NonNull
  public final TextView chestNumber;

  @NonNull
  public final TextView coinAmount;

  @NonNull
  public final TextView countdown;

  @NonNull
  public final ShapeView center;

  @NonNull
  public final ShapeView leftProgress;

  @NonNull
  public final ShapeView rightProgress;

  private ItemTreasureChestBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView treasureChest, @NonNull ShapeLinearLayout boxLayout,
      @NonNull TextView chestNumber, @NonNull TextView coinAmount, @NonNull TextView countdown,
      @NonNull ShapeView center, @NonNull ShapeView leftProgress, @NonNull ShapeView rightProgress) {
    this.rootView = rootView;
    this.treasureChest = treasureChest;
    this.boxLayout = boxLayout;
    this.chestNumber = chestNumber;
    this.coinAmount = coinAmount;
    this.countdown = countdown;
    this.center = center;
    this.leftProgress = leftProgress;
    this.rightProgress = rightProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTreasureChestBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and the caller must attach
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTreasureChestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false still lets the inflater build the root's layout
    // params from that parent. If attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_treasure_chest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTreasureChestBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still holding the ID that was not found.
    // For example, if ivTreasureChest is found but llBox is not, id equals R.id.llBox when control
    // reaches the throw.
    missingId: {
      id = R.id.ivTreasureChest;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself, and
      // returns null when nothing matches.
      ImageView treasureChest = ViewBindings.findChildViewById(rootView, id);
      if (treasureChest == null) {
        break missingId;
      }

      id = R.id.llBox;
      ShapeLinearLayout boxLayout = ViewBindings.findChildViewById(rootView, id);
      if (boxLayout == null) {
        break missingId;
      }

      id = R.id.tvChestNumber;
      TextView chestNumber = ViewBindings.findChildViewById(rootView, id);
      if (chestNumber == null) {
        break missingId;
      }

      id = R.id.tvCoinAmount;
      TextView coinAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinAmount == null) {
        break missingId;
      }

      id = R.id.tvCountdown;
      TextView countdown = ViewBindings.findChildViewById(rootView, id);
      if (countdown == null) {
        break missingId;
      }

      id = R.id.vCenter;
      ShapeView center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.vLeftProgress;
      ShapeView leftProgress = ViewBindings.findChildViewById(rootView, id);
      if (leftProgress == null) {
        break missingId;
      }

      id = R.id.vRightProgress;
      ShapeView rightProgress = ViewBindings.findChildViewById(rootView, id);
      if (rightProgress == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ItemTreasureChestBinding((ConstraintLayout) rootView, treasureChest, boxLayout,
          chestNumber, coinAmount, countdown, center, leftProgress, rightProgress);
    }
    // Turns the numeric ID into its full resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
