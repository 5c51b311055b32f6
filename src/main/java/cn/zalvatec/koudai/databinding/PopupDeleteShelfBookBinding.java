/*
 * Binds the shelf-book delete popup layout, a LinearLayout holding a delete icon and a delete
 * label. bind requires both children below the root and throws a NullPointerException naming the
 * first one that is missing, checking the icon before the label. Only the root is exposed, so
 * callers reach the icon and the label through it.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.zalvatec.koudai.R;

public final class PopupDeleteShelfBookBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The icon and label are received after bind has found them, but only rootView is kept.
   */
  private PopupDeleteShelfBookBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivDeleteIcon, @NonNull TextView tvDelete) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDeleteShelfBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDeleteShelfBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; when attachToParent is true, the popup is added
    // to parent afterwards, so parent must not be null.
    View root = inflater.inflate(R.layout.popup_delete_shelf_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDeleteShelfBookBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // If both children are absent, ivDeleteIcon is the one reported, because it is looked up
    // first.
    missingId: {
      id = R.id.ivDeleteIcon;
      ImageView ivDeleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteIcon == null) {
        break missingId;
      }

      id = R.id.tvDelete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      // The cast expects a LinearLayout root and throws ClassCastException for any other type,
      // even after both children are found.
      return new PopupDeleteShelfBookBinding((LinearLayout) rootView, ivDeleteIcon, tvDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
