/*
 * Binds the fragment_bookshelf layout, whose root element is the RecyclerView itself. rvBookshelf
 * and rootView point to the same instance, and bind performs no child lookup.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.zalvatec.koudai.R;

public final class FragmentBookshelfBinding implements ViewBinding {
  @NonNull
  public final RecyclerView rootView;

  /**
   * Identical object to rootView.
   */
  @NonNull
  public final RecyclerView rvBookshelf;

  /**
   * The single list arrives as recyclerView and is stored as rvBookshelf.
   */
  private FragmentBookshelfBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.rvBookshelf = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends LayoutParams here, and attaching happens through addView, which needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookshelfBinding bind(@NonNull View rootView) {
    // Gives a NullPointerException with the message rootView for null input.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root element is not a RecyclerView.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new FragmentBookshelfBinding((RecyclerView) rootView, recyclerView);
  }
}
