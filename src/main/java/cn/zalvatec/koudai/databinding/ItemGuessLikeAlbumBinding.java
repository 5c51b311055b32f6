/*
 * Binds the item_guess_like_album layout, whose root is a ConstraintLayout. bind looks up nine
 * children in a fixed order: an ImageView cover, an ImageView ivPlayButton, a LinearLayout
 * llMetaInfo and six TextViews. All nine must exist, but only the cover and the six TextViews are
 * kept as fields; ivPlayButton and llMetaInfo are checked for presence and then dropped. The first
 * ID that is not found ends the lookups and raises a NullPointerException naming it, so later IDs
 * are never checked.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class ItemGuessLikeAlbumBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvHot;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvStatusAndRating;

  @NonNull
  public final TextView tvTitle;

  /**
   * Takes all nine children in lookup order; the two without fields are accepted but not stored.
   */
  private ItemGuessLikeAlbumBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCover,
      @NonNull ImageView ivPlayButton, @NonNull LinearLayout llMetaInfo,
      @NonNull TextView tvCategory, @NonNull TextView tvHot, @NonNull TextView tvIntro,
      @NonNull TextView tvSource, @NonNull TextView tvStatusAndRating,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.tvCategory = tvCategory;
    this.tvHot = tvHot;
    this.tvIntro = tvIntro;
    this.tvSource = tvSource;
    this.tvStatusAndRating = tvStatusAndRating;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGuessLikeAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGuessLikeAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens on the next line when
    // requested, and a null parent leaves the root without parent-derived params.
    View root = inflater.inflate(R.layout.item_guess_like_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGuessLikeAlbumBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id naming the missing view; e.g. if tvCategory is absent,
    // ivCover, ivPlayButton and llMetaInfo were found and the message names tvCategory.
    missingId: {
      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      // ivPlayButton and the llMetaInfo LinearLayout below are required to exist even though the
      // binding exposes neither.
      id = R.id.ivPlayButton;
      ImageView ivPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayButton == null) {
        break missingId;
      }

      id = R.id.llMetaInfo;
      LinearLayout llMetaInfo = ViewBindings.findChildViewById(rootView, id);
      if (llMetaInfo == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tvHot;
      TextView tvHot = ViewBindings.findChildViewById(rootView, id);
      if (tvHot == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tvStatusAndRating;
      TextView tvStatusAndRating = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusAndRating == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the cast requires a ConstraintLayout root.
      return new ItemGuessLikeAlbumBinding((ConstraintLayout) rootView, ivCover, ivPlayButton,
          llMetaInfo, tvCategory, tvHot, tvIntro, tvSource, tvStatusAndRating, tvTitle);
    }
    // id still holds the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
