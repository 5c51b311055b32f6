/*
 * Gives typed access to the service-unavailable dialog layout. The inflate overloads inflate that
 * layout and pass its root to bind, which checks five child ids in a fixed order and throws at the
 * first missing one. The root, both buttons and tvViewAgreement are kept in fields, while
 * llButtons and tvContent are required to exist but are not exposed.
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

public final class DialogServiceUnavailableBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  @NonNull
  public final ShapeTextView btnAgreeAndContinue;

  @NonNull
  public final ShapeTextView btnGiveUp;

  @NonNull
  public final TextView tvViewAgreement;

  private DialogServiceUnavailableBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull ShapeTextView btnAgreeAndContinue, @NonNull ShapeTextView btnGiveUp,
      @NonNull LinearLayout llButtons, @NonNull TextView tvContent,
      @NonNull TextView tvViewAgreement) {
    this.rootView = rootView;
    this.btnAgreeAndContinue = btnAgreeAndContinue;
    this.btnGiveUp = btnGiveUp;
    this.tvViewAgreement = tvViewAgreement;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogServiceUnavailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogServiceUnavailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since it receives the root by addView
    // after inflation. The parent passed here only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_service_unavailable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogServiceUnavailableBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The lookup searches descendants of rootView only, so a match on the root view itself is
      // not found here.
      id = R.id.btnAgreeAndContinue;
      ShapeTextView btnAgreeAndContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnAgreeAndContinue == null) {
        break missingId;
      }

      id = R.id.btnGiveUp;
      ShapeTextView btnGiveUp = ViewBindings.findChildViewById(rootView, id);
      if (btnGiveUp == null) {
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

      id = R.id.tvViewAgreement;
      TextView tvViewAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvViewAgreement == null) {
        break missingId;
      }

      // Reached only when all five views were found; the root must be a ShapeConstraintLayout for
      // the cast to pass.
      return new DialogServiceUnavailableBinding((ShapeConstraintLayout) rootView,
          btnAgreeAndContinue, btnGiveUp, llButtons, tvContent, tvViewAgreement);
    }
    // getResourceName gives the package:id/entry name, for example ending in id/btnGiveUp when
    // that button is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
