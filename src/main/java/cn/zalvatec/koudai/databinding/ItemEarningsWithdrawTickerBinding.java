/*
 * Binds the item_earnings_withdraw_ticker layout, whose root is a LinearLayout. inflate hands the
 * inflated root to bind, which requires an ivTickerAvatar ShapeImageView and a tvTickerText
 * TextView to be present. The resulting object exposes only the root, so callers that need those
 * children look them up from getRoot().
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

import cn.veldelor.lib_base.views.shape.view.ShapeImageView;
import cn.zalvatec.koudai.R;

public final class ItemEarningsWithdrawTickerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  private ItemEarningsWithdrawTickerBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeImageView ivTickerAvatar, @NonNull TextView tvTickerText) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEarningsWithdrawTickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEarningsWithdrawTickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params here; attaching is left to the explicit
    // addView below.
    View root = inflater.inflate(R.layout.item_earnings_withdraw_ticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEarningsWithdrawTickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first absent child; for example, with the avatar present and
    // tvTickerText missing, id is R.id.tvTickerText when the error below is built.
    missingId: {
      id = R.id.ivTickerAvatar;
      ShapeImageView ivTickerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivTickerAvatar == null) {
        break missingId;
      }

      id = R.id.tvTickerText;
      TextView tvTickerText = ViewBindings.findChildViewById(rootView, id);
      if (tvTickerText == null) {
        break missingId;
      }

      return new ItemEarningsWithdrawTickerBinding((LinearLayout) rootView, ivTickerAvatar,
          tvTickerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
