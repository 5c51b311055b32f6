/*
 * Binds the item_classify_album layout to typed fields for its cover image and its classify,
 * description, rating, title and update-status texts. Inflation goes through inflate, which always
 * ends in bind; bind may also wrap a view that other code inflated. bind resolves six children by
 * id and throws if one is missing, so callers never receive a binding with an absent view.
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

import cn.veldelor.lib_base.views.shape.view.ShapeImageView;
import cn.zalvatec.koudai.R;

public final class ItemClassifyAlbumBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeImageView ivCover;

  @NonNull
  public final TextView tvClassify;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUpdateStatus;

  private ItemClassifyAlbumBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeImageView ivCover, @NonNull TextView tvClassify,
      @NonNull TextView tvDescription, @NonNull TextView tvRating, @NonNull TextView tvTitle,
      @NonNull TextView tvUpdateStatus) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.tvClassify = tvClassify;
    this.tvDescription = tvDescription;
    this.tvRating = tvRating;
    this.tvTitle = tvTitle;
    this.tvUpdateStatus = tvUpdateStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClassifyAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClassifyAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false: the parent only shapes the layout params here, and addView
    // below attaches when asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_classify_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClassifyAlbumBinding bind(@NonNull View rootView) {
    int id;
    // id is set ahead of every lookup, so a break out of this block carries the id of the missing
    // view to the error path; lookups run from ivCover to tvUpdateStatus, so if both tvRating and
    // tvTitle were missing only tvRating is reported.
    missingId: {
      id = R.id.ivCover;
      ShapeImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvClassify;
      TextView tvClassify = ViewBindings.findChildViewById(rootView, id);
      if (tvClassify == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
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

      id = R.id.tvUpdateStatus;
      TextView tvUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateStatus == null) {
        break missingId;
      }

      // Only reached once all six views are found; a root that is not a ConstraintLayout makes
      // this cast throw.
      return new ItemClassifyAlbumBinding((ConstraintLayout) rootView, ivCover, tvClassify,
          tvDescription, tvRating, tvTitle, tvUpdateStatus);
    }
    // The numeric id is turned into its resource name so the exception names the view rather than
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
