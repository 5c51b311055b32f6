/*
 * Binds a layout made of a single LinearLayout with no required children, so bind only checks for
 * null and casts the root.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.zalvatec.koudai.R;

public final class LayoutTransparentLineBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Both arguments are the same view, passed once as rootView and once as root.
   */
  private LayoutTransparentLineBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTransparentLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTransparentLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_transparent_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTransparentLineBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this explicit check is the only guard against a null root and
    // reports it by the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    LinearLayout root = (LinearLayout) rootView;
    return new LayoutTransparentLineBinding(root, root);
  }
}
