/*
 * Binds the layout_floating_convert_cash layout, exposing only its ConstraintLayout root. bind
 * first checks that seven child views exist, including a ring progress view, three images, a label
 * and a coin-amount text. It stops with a NullPointerException naming the first absent one, and
 * only builds the binding if all are found.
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

import cn.veldelor.lib_base.views.CircularRingProgressView;
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class LayoutFloatingConvertCashBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  private LayoutFloatingConvertCashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeTextView btnLabel, @NonNull ShapeConstraintLayout clIcon,
      @NonNull CircularRingProgressView crpvConvert, @NonNull ImageView ivCashFloatGif,
      @NonNull ImageView ivRedEnvelope, @NonNull ImageView ivRedEnvelopeNoPlay,
      @NonNull TextView tvCoinAmount) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFloatingConvertCashBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach the root and give it layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFloatingConvertCashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the following addView needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_floating_convert_cash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFloatingConvertCashBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from btnLabel to tvCoinAmount, and the first null breaks here with id set. If
    // clIcon and tvCoinAmount are both missing, the message names clIcon, since it is checked
    // second and tvCoinAmount last.
    missingId: {
      id = R.id.btnLabel;
      ShapeTextView btnLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnLabel == null) {
        break missingId;
      }

      id = R.id.clIcon;
      ShapeConstraintLayout clIcon = ViewBindings.findChildViewById(rootView, id);
      if (clIcon == null) {
        break missingId;
      }

      id = R.id.crpvConvert;
      // CircularRingProgressView comes from the base views library. A view of another class under
      // crpvConvert would fail this generic assignment with ClassCastException.
      CircularRingProgressView crpvConvert = ViewBindings.findChildViewById(rootView, id);
      if (crpvConvert == null) {
        break missingId;
      }

      id = R.id.ivCashFloatGif;
      ImageView ivCashFloatGif = ViewBindings.findChildViewById(rootView, id);
      if (ivCashFloatGif == null) {
        break missingId;
      }

      id = R.id.ivRedEnvelope;
      ImageView ivRedEnvelope = ViewBindings.findChildViewById(rootView, id);
      if (ivRedEnvelope == null) {
        break missingId;
      }

      id = R.id.ivRedEnvelopeNoPlay;
      ImageView ivRedEnvelopeNoPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivRedEnvelopeNoPlay == null) {
        break missingId;
      }

      id = R.id.tvCoinAmount;
      TextView tvCoinAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinAmount == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new LayoutFloatingConvertCashBinding((ConstraintLayout) rootView, btnLabel, clIcon,
          crpvConvert, ivCashFloatGif, ivRedEnvelope, ivRedEnvelopeNoPlay, tvCoinAmount);
    }
    // Reports the ID of the first missing view by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
