/*
 * Binds the fragment_classify_content layout: a ConstraintLayout root holding a ProgressBar, two
 * RecyclerViews and an error TextView. inflate inflates the layout detached, optionally adds it to
 * parent, and calls bind. bind requires all four children and exposes each as a field. A missing
 * child fails the whole bind with the name of the first absent id.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

/**
 * Built only by bind, so none of the four child fields is ever null.
 */
public final class FragmentClassifyContentBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvAlbums;

  @NonNull
  public final RecyclerView rvTags;

  @NonNull
  public final TextView tvError;

  /**
   * The arguments arrive in the same order in which bind looked them up.
   */
  private FragmentClassifyContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvAlbums, @NonNull RecyclerView rvTags,
      @NonNull TextView tvError) {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
    this.rvAlbums = rvAlbums;
    this.rvTags = rvTags;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClassifyContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClassifyContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, not by the inflater, so attachToParent set to true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_classify_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout containing the pbLoading, rvAlbums, rvTags and tvError
   * ids.
   */
  @NonNull
  public static FragmentClassifyContentBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up; it is reported if that view is missing.
    int id;
    // The lookup order decides which id is reported: with rvTags and tvError both missing, the
    // message names rvTags.
    missingId: {
      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rvAlbums;
      RecyclerView rvAlbums = ViewBindings.findChildViewById(rootView, id);
      if (rvAlbums == null) {
        break missingId;
      }

      id = R.id.rvTags;
      RecyclerView rvTags = ViewBindings.findChildViewById(rootView, id);
      if (rvTags == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // Reached only when all four views were found; the cast throws ClassCastException for any
      // other root type.
      return new FragmentClassifyContentBinding((ConstraintLayout) rootView, pbLoading, rvAlbums,
          rvTags, tvError);
    }
    // Resolves the id still held at the break, for example cn.zalvatec.koudai:id/pbLoading.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked and never caught here, so it leaves bind and any inflate call that led to it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
