/*
 * Binds the fragment_album_table_of_contents layout: a NestedScrollView root containing one
 * required RecyclerView. inflate inflates the layout detached, optionally adds it to parent, and
 * calls bind. bind looks up the list by id and throws with that id's resource name if it is
 * missing.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

/**
 * Only bind creates instances, so rvTableOfContents is always non-null.
 */
public final class FragmentAlbumTableOfContentsBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final RecyclerView rvTableOfContents;

  private FragmentAlbumTableOfContentsBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView rvTableOfContents) {
    this.rootView = rootView;
    this.rvTableOfContents = rvTableOfContents;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlbumTableOfContentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAlbumTableOfContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below rather than by the inflater, so a null parent
    // together with true fails there.
    View root = inflater.inflate(R.layout.fragment_album_table_of_contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a NestedScrollView root with a descendant carrying the rvTableOfContents id.
   */
  @NonNull
  public static FragmentAlbumTableOfContentsBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up; it is reported if that view is missing.
    int id;
    // With a single lookup, the only way out of this block other than return is a missing
    // rvTableOfContents.
    missingId: {
      id = R.id.rvTableOfContents;
      RecyclerView rvTableOfContents = ViewBindings.findChildViewById(rootView, id);
      if (rvTableOfContents == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is some other view type.
      return new FragmentAlbumTableOfContentsBinding((NestedScrollView) rootView, rvTableOfContents);
    }
    // The message reads like cn.zalvatec.koudai:id/rvTableOfContents when the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
