/*
 * Wraps the item_discover_tag layout, whose root is a single ShapeTextView, so rootView and tvTag
 * refer to the same view. bind needs no child lookups: it only checks for null and casts.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class ItemDiscoverTagBinding implements ViewBinding {
  @NonNull
  public final ShapeTextView rootView;

  @NonNull
  public final ShapeTextView tvTag;

  private ItemDiscoverTagBinding(@NonNull ShapeTextView rootView, @NonNull ShapeTextView tvTag) {
    this.rootView = rootView;
    this.tvTag = tvTag;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDiscoverTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDiscoverTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes layout params; addView attaches when
    // requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_discover_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDiscoverTagBinding bind(@NonNull View rootView) {
    // Unlike the id lookups in the other bindings, a null root is rejected up front with a
    // NullPointerException carrying the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is itself the tag view.
    ShapeTextView tvTag = (ShapeTextView) rootView;

    // A root that is not a ShapeTextView has already failed with ClassCastException at the cast
    // above.
    return new ItemDiscoverTagBinding((ShapeTextView) rootView, tvTag);
  }
}
