/*
 * Binds a card item layout rooted at a ConstraintLayout, exposing a ShapeImageView cover and three
 * texts: tvAllTitle, tvAllLastTime and tvAllUnread. inflate builds the card, attaches it only on
 * request, and passes the root to bind. bind looks up the four children in order and returns an
 * instance only if all exist; otherwise it throws with the first missing id's resource name.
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

public final class ItemAllCardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeImageView ivCover;

  @NonNull
  public final TextView tvAllLastTime;

  @NonNull
  public final TextView tvAllTitle;

  @NonNull
  public final TextView tvAllUnread;

  /**
   * Stores the root and all four children; every field is non-null on any instance bind returns.
   */
  private ItemAllCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeImageView ivCover, @NonNull TextView tvAllLastTime,
      @NonNull TextView tvAllTitle, @NonNull TextView tvAllUnread) {
    this.rootView = rootView;
    this.ivCover = ivCover;
    this.tvAllLastTime = tvAllLastTime;
    this.tvAllTitle = tvAllTitle;
    this.tvAllUnread = tvAllUnread;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAllCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card root has no parent layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAllCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attachToParent false gives the root that parent's layout params
    // without adding it. When attachToParent is true, addView below does the adding and parent
    // must be non-null.
    View root = inflater.inflate(R.layout.item_all_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAllCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // id is set before each lookup, so with the cover present but tvAllLastTime missing, the
    // exception names tvAllLastTime and the two later texts are not searched.
    missingId: {
      id = R.id.ivCover;
      ShapeImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.tvAllLastTime;
      TextView tvAllLastTime = ViewBindings.findChildViewById(rootView, id);
      if (tvAllLastTime == null) {
        break missingId;
      }

      id = R.id.tvAllTitle;
      TextView tvAllTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAllTitle == null) {
        break missingId;
      }

      id = R.id.tvAllUnread;
      TextView tvAllUnread = ViewBindings.findChildViewById(rootView, id);
      if (tvAllUnread == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a ConstraintLayout.
      return new ItemAllCardBinding((ConstraintLayout) rootView, ivCover, tvAllLastTime, tvAllTitle,
          tvAllUnread);
    }
    // The thrown message joins "Missing required view with ID: " with the resource name of the id
    // left by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
