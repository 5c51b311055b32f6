/*
 * Inflates and checks the optional-update dialog layout. The inflate overloads inflate that layout
 * resource and pass its root to bind, which requires six child ids, searched in a fixed order,
 * before building the binding. The constructor accepts all the found views but keeps only the
 * root, so the root is the only view this binding exposes.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class DialogOptionalUpdateBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  private DialogOptionalUpdateBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeTextView btnIgnore, @NonNull ShapeTextView btnUpdate,
      @NonNull LinearLayout llButtons, @NonNull TextView tvTitle, @NonNull TextView tvUpdateContent,
      @NonNull TextView tvUpdateContentTitle) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOptionalUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOptionalUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since it receives the root by addView
    // after inflation. The parent passed here only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_optional_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOptionalUpdateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Checks run in this order and stop at the first miss; if btnUpdate and tvTitle were both
      // absent, the exception would name btnUpdate.
      id = R.id.btnIgnore;
      ShapeTextView btnIgnore = ViewBindings.findChildViewById(rootView, id);
      if (btnIgnore == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      ShapeTextView btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUpdateContent;
      TextView tvUpdateContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateContent == null) {
        break missingId;
      }

      id = R.id.tvUpdateContentTitle;
      TextView tvUpdateContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateContentTitle == null) {
        break missingId;
      }

      // The root must be a ShapeConstraintLayout or this cast throws ClassCastException.
      return new DialogOptionalUpdateBinding((ShapeConstraintLayout) rootView, btnIgnore, btnUpdate,
          llButtons, tvTitle, tvUpdateContent, tvUpdateContentTitle);
    }
    // getResourceName maps the numeric id to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
