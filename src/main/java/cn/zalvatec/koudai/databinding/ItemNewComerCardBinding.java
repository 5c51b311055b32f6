/*
 * Binds the item_new_comer_card layout, a ConstraintLayout root whose bind needs six children: a
 * ConstraintLayout clCoinIcon, two ImageViews and three TextViews. The lookups run in a fixed
 * order and end at the first missing ID with a NullPointerException that names it. clCoinIcon is
 * only checked for presence; the other five become public fields. Some IDs are snake_case and
 * others camelCase, while all fields are camelCase, so an ID's spelling may differ from its
 * field's.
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

import cn.zalvatec.koudai.R;

public final class ItemNewComerCardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Comes from the ID iv_new_comer_item; ivNewComerRetroactiveSign and tvNewComerStatus likewise
   * come from snake_case IDs.
   */
  @NonNull
  public final ImageView ivNewComerItem;

  @NonNull
  public final ImageView ivNewComerRetroactiveSign;

  @NonNull
  public final TextView tvNewComerAmountBottom;

  @NonNull
  public final TextView tvNewComerAmountTop;

  @NonNull
  public final TextView tvNewComerStatus;

  /**
   * clCoinIcon is taken in lookup order but not stored.
   */
  private ItemNewComerCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clCoinIcon, @NonNull ImageView ivNewComerItem,
      @NonNull ImageView ivNewComerRetroactiveSign, @NonNull TextView tvNewComerAmountBottom,
      @NonNull TextView tvNewComerAmountTop, @NonNull TextView tvNewComerStatus) {
    this.rootView = rootView;
    this.ivNewComerItem = ivNewComerItem;
    this.ivNewComerRetroactiveSign = ivNewComerRetroactiveSign;
    this.tvNewComerAmountBottom = tvNewComerAmountBottom;
    this.tvNewComerAmountTop = tvNewComerAmountTop;
    this.tvNewComerStatus = tvNewComerStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewComerCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewComerCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only; attaching happens below when requested.
    View root = inflater.inflate(R.layout.item_new_comer_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewComerCardBinding bind(@NonNull View rootView) {
    int id;
    // Leaving by break keeps in id the failed ID; e.g. if iv_new_comer_retroactive_sign is absent,
    // the message names it after clCoinIcon and iv_new_comer_item were found.
    missingId: {
      id = R.id.clCoinIcon;
      ConstraintLayout clCoinIcon = ViewBindings.findChildViewById(rootView, id);
      if (clCoinIcon == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_item;
      ImageView ivNewComerItem = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerItem == null) {
        break missingId;
      }

      id = R.id.iv_new_comer_retroactive_sign;
      ImageView ivNewComerRetroactiveSign = ViewBindings.findChildViewById(rootView, id);
      if (ivNewComerRetroactiveSign == null) {
        break missingId;
      }

      // These two IDs are camelCase, unlike the snake_case ones around them.
      id = R.id.tvNewComerAmountBottom;
      TextView tvNewComerAmountBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerAmountBottom == null) {
        break missingId;
      }

      id = R.id.tvNewComerAmountTop;
      TextView tvNewComerAmountTop = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerAmountTop == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_status;
      TextView tvNewComerStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerStatus == null) {
        break missingId;
      }

      // All six children exist at this point; the root must be a ConstraintLayout for the cast.
      return new ItemNewComerCardBinding((ConstraintLayout) rootView, clCoinIcon, ivNewComerItem,
          ivNewComerRetroactiveSign, tvNewComerAmountBottom, tvNewComerAmountTop, tvNewComerStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
