/*
 * Binds the layout_floating_box_reward layout, exposing only its ConstraintLayout root. bind still
 * requires a btnConvertCash text view and an ivRedEnvelope Lottie animation view among the root's
 * children, and throws a NullPointerException naming whichever is missing first.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

import com.airbnb.lottie.LottieAnimationView;

public final class LayoutFloatingBoxRewardBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  private LayoutFloatingBoxRewardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeTextView btnConvertCash, @NonNull ConstraintLayout flFloatingContainer,
      @NonNull LottieAnimationView ivRedEnvelope) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingBoxRewardBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: the root has no parent and no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingBoxRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout params only. If attachToParent is true, parent must be non-null for
    // the addView call.
    View root = inflater.inflate(R.layout.layout_floating_box_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingBoxRewardBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id set to the ID that failed. btnConvertCash is checked
    // first, so it is the one reported if both views are missing.
    missingId: {
      id = R.id.btnConvertCash;
      ShapeTextView btnConvertCash = ViewBindings.findChildViewById(rootView, id);
      if (btnConvertCash == null) {
        break missingId;
      }

      // Taken from rootView itself rather than looked up among its children, so no ID is set and
      // this step cannot fail the missing-ID check. It can still throw ClassCastException.
      ConstraintLayout flFloatingContainer = (ConstraintLayout) rootView;

      id = R.id.ivRedEnvelope;
      LottieAnimationView ivRedEnvelope = ViewBindings.findChildViewById(rootView, id);
      if (ivRedEnvelope == null) {
        break missingId;
      }

      return new LayoutFloatingBoxRewardBinding((ConstraintLayout) rootView, btnConvertCash,
          flFloatingContainer, ivRedEnvelope);
    }
    // getResourceName resolves the held ID into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
