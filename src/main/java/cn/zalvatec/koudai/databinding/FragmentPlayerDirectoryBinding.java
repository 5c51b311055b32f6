/*
 * Wraps the player directory layout so callers reach the close icon, the sort icon and the chapter
 * RecyclerView as typed fields instead of repeated id lookups. Either inflate overload builds the
 * view tree and hands its root to bind. bind finds each required child by id and either returns a
 * filled instance or throws with the name of the first id it could not find. Fields are set once
 * in the private constructor, which only bind calls after every lookup has succeeded.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.zalvatec.koudai.R;

public final class FragmentPlayerDirectoryBinding implements ViewBinding {
  @NonNull
  public final ShapeLinearLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivSort;

  @NonNull
  public final RecyclerView rvChapterList;

  /**
   * Receives the root and four looked-up children, including tvTitle, and stores the root and
   * three of them as final fields.
   */
  private FragmentPlayerDirectoryBinding(@NonNull ShapeLinearLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivSort, @NonNull RecyclerView rvChapterList,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivSort = ivSort;
    this.rvChapterList = rvChapterList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and is never attached; the
    // caller adds it where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params; attaching
    // happens through addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_player_directory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerDirectoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each step sets id before its lookup, so a break leaves id on the first missing view. For
    // example, if ivClose is found but ivSort is not, the exception names R.id.ivSort. tvTitle
    // must be present too, or binding fails.
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivSort;
      ImageView ivSort = ViewBindings.findChildViewById(rootView, id);
      if (ivSort == null) {
        break missingId;
      }

      id = R.id.rvChapterList;
      RecyclerView rvChapterList = ViewBindings.findChildViewById(rootView, id);
      if (rvChapterList == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a ShapeLinearLayout.
      return new FragmentPlayerDirectoryBinding((ShapeLinearLayout) rootView, ivClose, ivSort,
          rvChapterList, tvTitle);
    }
    // getResourceName turns the integer id into its package:type/entry name, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
