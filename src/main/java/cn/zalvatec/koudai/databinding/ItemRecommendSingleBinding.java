/*
 * Gives typed access to one ranked row in R.layout.item_recommend_single: rank badge, cover,
 * title, description, combined category and creator line, and heat text. inflate builds the tree
 * and calls bind. bind looks up six required ids in order, starting with rankText, and throws
 * naming the first that is absent. The root must be a ConstraintLayout.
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
 * Binding for R.layout.item_recommend_single: a one-album row with rank badge, cover, title, description, category and heat.
 */
public final class ItemRecommendSingleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Checked first in bind, so a layout lacking all of these views reports R.id.rankText.
   */
  @NonNull
  public final TextView rankText;

  @NonNull
  public final ShapeImageView ivCover;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  /**
   * A single TextView; any joining of category and creator into it is done by the caller.
   */
  @NonNull
  public final TextView categoryCreatorText;

  @NonNull
  public final TextView hotText;

  /**
   * Private; bind is the only path here, and it passes each view only after a non-null check.
   */
  private ItemRecommendSingleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView rankText, @NonNull ShapeImageView ivCover, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull TextView categoryCreatorText, @NonNull TextView hotText) {
    this.rootView = rootView;
    this.rankText = rankText;
    this.ivCover = ivCover;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.categoryCreatorText = categoryCreatorText;
    this.hotText = hotText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecommendSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecommendSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; addView below runs only when attachToParent is true, and
    // then parent must be non-null.
    View root = inflater.inflate(R.layout.item_recommend_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecommendSingleBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a lookup returns null the break carries the
    // failing id to the throw and later lookups do not run.
    missingId: {
      id = R.id.rankText;
      TextView rankText = ViewBindings.findChildViewById(rootView, id);
      if (rankText == null) {
        break missingId;
      }

      id = R.id.ivCover;
      // The found view must be a ShapeImageView, or this assignment throws ClassCastException.
      ShapeImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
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

      id = R.id.categoryCreatorText;
      TextView categoryCreatorText = ViewBindings.findChildViewById(rootView, id);
      if (categoryCreatorText == null) {
        break missingId;
      }

      id = R.id.hotText;
      TextView hotText = ViewBindings.findChildViewById(rootView, id);
      if (hotText == null) {
        break missingId;
      }

      return new ItemRecommendSingleBinding((ConstraintLayout) rootView, rankText, ivCover, titleText, descriptionText, categoryCreatorText, hotText);
    }
    // getResourceName gives the full package:type/name form, so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
