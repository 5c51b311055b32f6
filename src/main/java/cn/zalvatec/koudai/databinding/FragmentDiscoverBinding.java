/*
 * Binds the discover screen's layout. Its root is a SwipeRefreshLayout that holds a RecyclerView.
 * Either inflate overload inflates the layout and passes the root to bind. bind finds the list by
 * id and builds the binding, whose fields are final and set once.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class FragmentDiscoverBinding implements ViewBinding {
  @NonNull
  public final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView rvDiscover;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FragmentDiscoverBinding(@NonNull SwipeRefreshLayout rootView, @NonNull RecyclerView rvDiscover,
      @NonNull SwipeRefreshLayout swipeRefreshDiscover) {
    this.rootView = rootView;
    this.rvDiscover = rvDiscover;
    // refreshLayout is the same object as rootView, because bind passes the root view twice
    // instead of looking up a separate refresh view.
    this.refreshLayout = swipeRefreshDiscover;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent
    // while still returning the inflated root. Attaching is done by hand below, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      RecyclerView rvDiscover = ViewBindings.findChildViewById(rootView, R.id.rvDiscover);
      if (rvDiscover == null) {
        id = R.id.rvDiscover;
        break missingId;
      }

      // The root is cast rather than searched, so the layout's top-level view must be a
      // SwipeRefreshLayout, or the cast throws ClassCastException.
      SwipeRefreshLayout swipeRefreshDiscover = (SwipeRefreshLayout) rootView;

      return new FragmentDiscoverBinding((SwipeRefreshLayout) rootView, rvDiscover,
          swipeRefreshDiscover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
