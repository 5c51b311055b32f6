/*
 * Gives typed access to the privacy protection dialog layout. Both inflate overloads inflate that
 * layout and end in bind, which searches six child ids in order and throws at the first absent
 * one. Only the root, the agree and disagree buttons and the content text are kept in fields;
 * llButtons, tvTitle and tvViewAgreement are required to exist but are not exposed.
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

public final class DialogPrivacyProtectionBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeTextView btnAgree;

  @NonNull
  public final ShapeTextView btnDisagree;

  @NonNull
  public final TextView tvContent;

  private DialogPrivacyProtectionBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeTextView btnAgree, @NonNull ShapeTextView btnDisagree,
      @NonNull LinearLayout llButtons, @NonNull TextView tvContent, @NonNull TextView tvTitle,
      @NonNull TextView tvViewAgreement) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnDisagree = btnDisagree;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPrivacyProtectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPrivacyProtectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since it receives the root by addView
    // after inflation. The parent passed here only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_privacy_protection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPrivacyProtectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // findChildViewById searches below rootView, not rootView itself, so these ids must belong
      // to descendants of the root.
      id = R.id.btnAgree;
      ShapeTextView btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btnDisagree;
      ShapeTextView btnDisagree = ViewBindings.findChildViewById(rootView, id);
      if (btnDisagree == null) {
        break missingId;
      }

      id = R.id.llButtons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvViewAgreement;
      TextView tvViewAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvViewAgreement == null) {
        break missingId;
      }

      // Reached only when all six views were found; the root must be a ShapeConstraintLayout for
      // the cast to pass.
      return new DialogPrivacyProtectionBinding((ShapeConstraintLayout) rootView, btnAgree,
          btnDisagree, llButtons, tvContent, tvTitle, tvViewAgreement);
    }
    // The message names only the first missing id in the check order, for example btnAgree when it
    // is absent, even if tvViewAgreement is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
