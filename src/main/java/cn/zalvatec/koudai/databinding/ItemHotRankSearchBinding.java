/*
 * Binds the item_hot_rank_search layout, a ConstraintLayout root whose bind requires seven
 * children: a LinearLayout clTextContent, a FrameLayout cover container, an ImageView cover and
 * four TextViews. Lookups run in a fixed order, and the first missing ID ends them with a
 * NullPointerException naming that ID. Every child except clTextContent is kept in a public field
 * named like its ID, so a caller reads them directly after inflate or bind.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class ItemHotRankSearchBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flCoverContainer;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvRank;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvTitle;

  /**
   * clTextContent is accepted to match the lookups in bind but is not stored.
   */
  private ItemHotRankSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout clTextContent, @NonNull FrameLayout flCoverContainer,
      @NonNull ImageView ivCover, @NonNull TextView tvDescription, @NonNull TextView tvRank,
      @NonNull TextView tvRating, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.flCoverContainer = flCoverContainer;
    this.ivCover = ivCover;
    this.tvDescription = tvDescription;
    this.tvRank = tvRank;
    this.tvRating = tvRating;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHotRankSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHotRankSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is done separately below.
    View root = inflater.inflate(R.layout.item_hot_rank_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHotRankSearchBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out keeps in id the ID of the view not found; e.g. if flCoverContainer is missing,
    // clTextContent was found and the message names flCoverContainer.
    missingId: {
      id = R.id.clTextContent;
      // clTextContent must be a LinearLayout in the layout; it is checked first, so its absence is
      // reported before any other.
      LinearLayout clTextContent = ViewBindings.findChildViewById(rootView, id);
      if (clTextContent == null) {
        break missingId;
      }

      id = R.id.flCoverContainer;
      FrameLayout flCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (flCoverContainer == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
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

      // Reached only after all seven lookups succeed; the root must be a ConstraintLayout.
      return new ItemHotRankSearchBinding((ConstraintLayout) rootView, clTextContent,
          flCoverContainer, ivCover, tvDescription, tvRank, tvRating, tvTitle);
    }
    // Turns the failed numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
