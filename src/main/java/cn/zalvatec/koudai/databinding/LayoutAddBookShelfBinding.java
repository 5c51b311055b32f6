/*
 * Binds the layout_add_book_shelf layout, which exposes only its ConstraintLayout root, through
 * inflate or bind.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import cn.zalvatec.koudai.R;

public final class LayoutAddBookShelfBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  private LayoutAddBookShelfBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddBookShelfBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is not attached, so the caller adds it where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddBookShelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent is required when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.layout_add_book_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAddBookShelfBinding bind(@NonNull View rootView) {
    // With no child lookups there is no missing-ID path, so a null root is reported here by name;
    // casting null alone would not throw.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException.
    return new LayoutAddBookShelfBinding((ConstraintLayout) rootView);
  }
}
