/*
 * Gives typed access to the views of R.layout.item_recommend_small. inflate builds the tree and
 * calls bind, which requires five ids and throws naming the first absent one. ratingText is looked
 * up without that check and may be null, so callers must test it before use.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

import cn.veldelor.lib_base.views.shape.view.ShapeImageView;

/**
 * Binding for R.layout.item_recommend_small: the short card of the two-column recommend grid; ratingText is optional.
 */
public final class ItemRecommendSmallBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeImageView ivCover;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView hotText;

  /**
   * Null whenever the bound tree has no R.id.ratingText; the other five fields never are.
   */
  @Nullable
  public final TextView ratingText;

  /**
   * Only ratingText may arrive null; bind has already rejected null for the rest.
   */
  private ItemRecommendSmallBinding(@NonNull ConstraintLayout rootView, @NonNull ShapeImageView ivCover, @NonNull TextView categoryText, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull TextView hotText, @Nullable TextView ratingText) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.categoryText = categoryText;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.hotText = hotText;
    this.ratingText = ratingText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecommendSmallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecommendSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only when attachToParent is true, and then parent must be
    // non-null.
    View root = inflater.inflate(R.layout.item_recommend_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommendSmallBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id first, so a failure reports that id; for example, a missing
    // descriptionText throws with R.id.descriptionText, and hotText is never tried.
    missingId: {
      id = R.id.ivCover;
      ShapeImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.categoryText;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.hotText;
      TextView hotText = ViewBindings.findChildViewById(rootView, id);
      if (hotText == null) {
        break missingId;
      }

      // Uses R.id.ratingText directly without updating id or breaking, so its absence yields a
      // null field instead of an exception; id still holds R.id.hotText here but is not read
      // again.
      TextView ratingText = ViewBindings.findChildViewById(rootView, R.id.ratingText);

      // The root must be a ConstraintLayout for this cast.
      return new ItemRecommendSmallBinding((ConstraintLayout) rootView, ivCover, categoryText, titleText, descriptionText, hotText, ratingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
