/*
 * Exposes the RecyclerView inside the item_discover_hot_rank_list layout along with its
 * ConstraintLayout root. inflate loads the layout and delegates to bind, which fails with a
 * NullPointerException naming rvHotRank if the list is not found under the root.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class ItemDiscoverHotRankListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvHotRank;

  private ItemDiscoverHotRankListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvHotRank) {
    this.rootView = rootView;
    this.rvHotRank = rvHotRank;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscoverHotRankListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiscoverHotRankListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only shapes layout params; any attaching is done
    // explicitly by addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_discover_hot_rank_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiscoverHotRankListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvHotRank;
      RecyclerView rvHotRank = ViewBindings.findChildViewById(rootView, id);
      if (rvHotRank == null) {
        break missingId;
      }

      // Reached only when rvHotRank was found; the root must be a ConstraintLayout or this cast
      // throws.
      return new ItemDiscoverHotRankListBinding((ConstraintLayout) rootView, rvHotRank);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
