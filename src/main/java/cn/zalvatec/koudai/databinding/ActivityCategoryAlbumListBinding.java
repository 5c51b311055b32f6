/*
 * Binds the category album list layout, whose root is a ConstraintLayout, to typed references for
 * its title bar, album RecyclerView, ProgressBar, the llEmpty and llError containers, and tvError.
 * inflate builds the layout and hands its root to bind, which needs all six ids present. bind
 * either returns a binding of final fields or throws, naming the first missing id.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

import com.hjq.bar.TitleBar;

public final class ActivityCategoryAlbumListBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so the layout root must be one or bind throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final LinearLayout llError;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvAlbums;

  @NonNull
  public final TitleBar tbList;

  @NonNull
  public final TextView tvError;

  private ActivityCategoryAlbumListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llEmpty, @NonNull LinearLayout llError, @NonNull ProgressBar pbLoading,
      @NonNull RecyclerView rvAlbums, @NonNull TitleBar tbList, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.llEmpty = llEmpty;
    this.llError = llError;
    this.pbLoading = pbLoading;
    this.rvAlbums = rvAlbums;
    this.tbList = tbList;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategoryAlbumListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategoryAlbumListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflated root, not parent, comes back. parent must be
    // non-null when attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.activity_category_album_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run llEmpty, llError, pbLoading, rvAlbums, tbList, tvError. If both pbLoading and
   * tvError were absent, only pbLoading would appear in the exception, since the block exits at
   * the first null.
   */
  @NonNull
  public static ActivityCategoryAlbumListBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.llEmpty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.llError;
      LinearLayout llError = ViewBindings.findChildViewById(rootView, id);
      if (llError == null) {
        break missingId;
      }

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

      id = R.id.tbList;
      TitleBar tbList = ViewBindings.findChildViewById(rootView, id);
      if (tbList == null) {
        break missingId;
      }

      id = R.id.tvError;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      return new ActivityCategoryAlbumListBinding((ConstraintLayout) rootView, llEmpty, llError,
          pbLoading, rvAlbums, tbList, tvError);
    }
    // getResourceName turns the numeric id left in id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
