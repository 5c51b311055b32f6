/*
 * Binds the fragment_all layout, whose root element is a ShapeRecyclerView. bind only null-checks
 * and casts the root; rvAllFragment and rootView are the same object.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.veldelor.lib_base.views.shape.layout.ShapeRecyclerView;
import cn.zalvatec.koudai.R;

public final class FragmentAllBinding implements ViewBinding {
  @NonNull
  public final ShapeRecyclerView rootView;

  /**
   * Same instance as rootView, under the name the rest of the code uses for the list.
   */
  @NonNull
  public final ShapeRecyclerView rvAllFragment;

  /**
   * The single list arrives as recyclerView and is stored as rvAllFragment.
   */
  private FragmentAllBinding(@NonNull ShapeRecyclerView rootView,
      @NonNull ShapeRecyclerView recyclerView) {
    this.rootView = rootView;
    this.rvAllFragment = recyclerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached; the addView below attaches it and requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllBinding bind(@NonNull View rootView) {
    // Fails with the message rootView on null input, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a ShapeRecyclerView.
    ShapeRecyclerView recyclerView = (ShapeRecyclerView) rootView;

    return new FragmentAllBinding((ShapeRecyclerView) rootView, recyclerView);
  }
}
