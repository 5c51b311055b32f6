/*
 * Binds the item_hot_rank layout: a ConstraintLayout root holding a FrameLayout cover container, a
 * ShapeImageView cover and five TextViews. inflate passes the inflated root to bind, which
 * requires all seven children. bind checks them in a fixed order and throws a NullPointerException
 * naming the first absent ID. Every child becomes a public field, but the five text fields use
 * xxxText names while their IDs and constructor parameters use tvXxx.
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

import cn.veldelor.lib_base.views.shape.view.ShapeImageView;
import cn.zalvatec.koudai.R;

public final class ItemHotRankBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flCoverContainer;

  @NonNull
  public final ShapeImageView ivCover;

  /**
   * Filled from the view with ID tvDescription; the other four text fields map the same way: tvHot
   * to hotText, tvRank to rankText, tvRating to ratingText and tvTitle to titleText.
   */
  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView hotText;

  @NonNull
  public final TextView rankText;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters follow the layout IDs; the assignments below map them to the differently named
   * fields.
   */
  private ItemHotRankBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flCoverContainer, @NonNull ShapeImageView ivCover,
      @NonNull TextView tvDescription, @NonNull TextView tvHot, @NonNull TextView tvRank,
      @NonNull TextView tvRating, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.flCoverContainer = flCoverContainer;
    this.ivCover = ivCover;
    this.descriptionText = tvDescription;
    this.hotText = tvHot;
    this.rankText = tvRank;
    this.ratingText = tvRating;
    this.titleText = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHotRankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHotRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the root is added below only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_hot_rank, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHotRankBinding bind(@NonNull View rootView) {
    int id;
    // On a failed lookup the break leaves id holding that view's ID; e.g. with tvRank missing, the
    // message names tvRank, and tvRating and tvTitle are never checked.
    missingId: {
      id = R.id.flCoverContainer;
      FrameLayout flCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCoverContainer == null) {
        break missingId;
      }

      id = R.id.ivCover;
      // Fetched as a ShapeImageView, so the layout's ivCover must be that type.
      ShapeImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvHot;
      TextView tvHot = ViewBindings.findChildViewById(rootView, id);
      if (tvHot == null) {
        break missingId;
      }

      id = R.id.tvRank;
      TextView tvRank = ViewBindings.findChildViewById(rootView, id);
      if (tvRank == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to pass.
      return new ItemHotRankBinding((ConstraintLayout) rootView, flCoverContainer, ivCover,
          tvDescription, tvHot, tvRank, tvRating, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
