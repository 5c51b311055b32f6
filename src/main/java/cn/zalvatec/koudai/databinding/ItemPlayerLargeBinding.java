/*
 * Gives typed access to the cover image and four text views of R.layout.item_player_large. inflate
 * builds the tree and hands it to bind. bind requires all five ids and throws naming the first one
 * absent. getRoot is narrowed to LinearLayout, so callers get the root's concrete type without a
 * cast.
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
import cn.zalvatec.koudai.R;

/** Binding of R.layout.item_player_large. */
public final class ItemPlayerLargeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Keeps the layout id name ivCover, while the text fields below are renamed in bind from their
   * tv-prefixed ids.
   */
  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView ratingText;

  private ItemPlayerLargeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCover, @NonNull TextView categoryText, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull TextView ratingText) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.categoryText = categoryText;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.ratingText = ratingText;
  }

  /**
   * The covariant return is allowed because LinearLayout is a View, and it matches the cast
   * applied in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayerLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must not be null, because addView is called on it.
   */
  @NonNull
  public static ItemPlayerLargeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_player_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayerLargeBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves id at the id just tried, so the message below names that view; for
    // example, a missing tvTitle reports R.id.tvTitle, and tvDescription and tvRating are not
    // checked.
    missingId: {
      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView ratingText = ViewBindings.findChildViewById(rootView, id);
      if (ratingText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemPlayerLargeBinding((LinearLayout) rootView, ivCover, categoryText, titleText, descriptionText, ratingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
