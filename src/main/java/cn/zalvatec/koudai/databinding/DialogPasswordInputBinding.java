/*
 * Gives typed access to the password input dialog layout: a DigitPasswordEditText, a close image
 * and three text views. The inflate overloads inflate the layout and pass the root to bind, which
 * finds each of the five child ids in order and throws at the first missing one. Every found view
 * is stored in a final public field, so none of the fields is null once the binding exists.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.DigitPasswordEditText;
import cn.zalvatec.koudai.R;

public final class DialogPasswordInputBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final DigitPasswordEditText deDialogPassword;

  @NonNull
  public final ImageView ivPasswordClose;

  @NonNull
  public final TextView tvDialogForgotPassword;

  @NonNull
  public final TextView tvPasswordContent;

  @NonNull
  public final TextView tvPasswordTitle;

  private DialogPasswordInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull DigitPasswordEditText deDialogPassword, @NonNull ImageView ivPasswordClose,
      @NonNull TextView tvDialogForgotPassword, @NonNull TextView tvPasswordContent,
      @NonNull TextView tvPasswordTitle) {
    this.rootView = rootView;
    this.deDialogPassword = deDialogPassword;
    this.ivPasswordClose = ivPasswordClose;
    this.tvDialogForgotPassword = tvDialogForgotPassword;
    this.tvPasswordContent = tvPasswordContent;
    this.tvPasswordTitle = tvPasswordTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since it receives the root by addView
    // after inflation. The parent passed here only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_password_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The lookup result is cast to DigitPasswordEditText on assignment, so a different view
      // class under this id fails with ClassCastException rather than a missing-view error.
      id = R.id.de_dialog_password;
      DigitPasswordEditText deDialogPassword = ViewBindings.findChildViewById(rootView, id);
      if (deDialogPassword == null) {
        break missingId;
      }

      id = R.id.iv_password_close;
      ImageView ivPasswordClose = ViewBindings.findChildViewById(rootView, id);
      if (ivPasswordClose == null) {
        break missingId;
      }

      id = R.id.tv_dialog_forgot_password;
      TextView tvDialogForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogForgotPassword == null) {
        break missingId;
      }

      id = R.id.tv_password_content;
      TextView tvPasswordContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordContent == null) {
        break missingId;
      }

      id = R.id.tv_password_title;
      TextView tvPasswordTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordTitle == null) {
        break missingId;
      }

      // Reached only when all five views were found; the root must be a ConstraintLayout for the
      // cast to pass.
      return new DialogPasswordInputBinding((ConstraintLayout) rootView, deDialogPassword,
          ivPasswordClose, tvDialogForgotPassword, tvPasswordContent, tvPasswordTitle);
    }
    // If both tv_password_content and tv_password_title were absent, the message names
    // tv_password_content, because that check comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
