/*
 * Binds the views of the dialog_exchange_restriction layout to typed final fields, so callers
 * reach them without repeated id lookups. Callers either use an inflate method, which builds the
 * layout and hands its root to bind, or call bind directly on a view tree they already have. bind
 * looks up each required child by id in a fixed order. It builds an instance only when all of them
 * are found, and otherwise throws with the resource name of the first missing id. After
 * construction nothing changes: each field is final and is assigned once in the private
 * constructor.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

/**
 * Instances come only from bind, because the constructor is private, so every instance has all of
 * its views resolved.
 */
public final class DialogExchangeRestrictionBinding implements ViewBinding {
  /**
   * The layout's top-level view, which getRoot returns. bind casts the passed root to
   * ConstraintLayout, so the root must be one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeButton btnWatchVideos;

  @NonNull
  public final FrameLayout flExchangeAmountContainer;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivStarBg;

  @NonNull
  public final ImageView ivStarLeft;

  @NonNull
  public final ImageView ivStarRight;

  @NonNull
  public final LinearLayout llAmountInGoldCoins;

  @NonNull
  public final ShapeLinearLayout llProgress;

  @NonNull
  public final ProgressBar progressView;

  /**
   * Held as an ImageView. The assignment in bind requires the layout element with this id to be an
   * ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView tvAddAmount;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvCoinExchange;

  @NonNull
  public final TextView tvExchangeAmount;

  @NonNull
  public final TextView tvProgressTitle;

  @NonNull
  public final ShapeTextView tvTitle;

  @NonNull
  public final TextView tvTitleTwo;

  /**
   * Receives clExchangeRestriction and ivWechat along with the stored views but keeps no field for
   * them. Those two are only checked for presence in bind.
   */
  private DialogExchangeRestrictionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeButton btnWatchVideos,
      @NonNull ShapeConstraintLayout clExchangeRestriction,
      @NonNull FrameLayout flExchangeAmountContainer, @NonNull ImageView ivClose,
      @NonNull ImageView ivStarBg, @NonNull ImageView ivStarLeft, @NonNull ImageView ivStarRight,
      @NonNull ImageView ivWechat, @NonNull LinearLayout llAmountInGoldCoins,
      @NonNull ShapeLinearLayout llProgress, @NonNull ProgressBar progressView,
      @NonNull ImageView tvAddAmount, @NonNull TextView tvAmount, @NonNull TextView tvCoinExchange,
      @NonNull TextView tvExchangeAmount, @NonNull TextView tvProgressTitle,
      @NonNull ShapeTextView tvTitle, @NonNull TextView tvTitleTwo) {
    this.rootView = rootView;
    this.btnWatchVideos = btnWatchVideos;
    this.flExchangeAmountContainer = flExchangeAmountContainer;
    this.ivClose = ivClose;
    this.ivStarBg = ivStarBg;
    this.ivStarLeft = ivStarLeft;
    this.ivStarRight = ivStarRight;
    this.llAmountInGoldCoins = llAmountInGoldCoins;
    this.llProgress = llProgress;
    this.progressView = progressView;
    this.tvAddAmount = tvAddAmount;
    this.tvAmount = tvAmount;
    this.tvCoinExchange = tvCoinExchange;
    this.tvExchangeAmount = tvExchangeAmount;
    this.tvProgressTitle = tvProgressTitle;
    this.tvTitle = tvTitle;
    this.tvTitleTwo = tvTitleTwo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExchangeRestrictionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExchangeRestrictionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from parent
    // while leaving the view unattached. The addView below does the attaching.
    View root = inflater.inflate(R.layout.dialog_exchange_restriction, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExchangeRestrictionBinding bind(@NonNull View rootView) {
    // Set before every lookup, so that when a lookup fails and control leaves the block, it still
    // holds the id that was not found.
    int id;
    // Any null lookup breaks out of this labelled block and falls through to the throw below. Only
    // a pass with no nulls reaches the return.
    missingId: {
      id = R.id.btnWatchVideos;
      // Searches rootView's child views for the id. The result is cast to the declared type, so an
      // element of another type with this id fails with a ClassCastException rather than a null.
      ShapeButton btnWatchVideos = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchVideos == null) {
        break missingId;
      }

      id = R.id.clExchangeRestriction;
      ShapeConstraintLayout clExchangeRestriction = ViewBindings.findChildViewById(rootView, id);
      if (clExchangeRestriction == null) {
        break missingId;
      }

      id = R.id.flExchangeAmountContainer;
      FrameLayout flExchangeAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (flExchangeAmountContainer == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivStarBg;
      ImageView ivStarBg = ViewBindings.findChildViewById(rootView, id);
      if (ivStarBg == null) {
        break missingId;
      }

      id = R.id.ivStarLeft;
      ImageView ivStarLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivStarLeft == null) {
        break missingId;
      }

      id = R.id.ivStarRight;
      ImageView ivStarRight = ViewBindings.findChildViewById(rootView, id);
      if (ivStarRight == null) {
        break missingId;
      }

      // A null here aborts the bind like any other lookup, even though no field keeps this view.
      id = R.id.ivWechat;
      ImageView ivWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.llAmountInGoldCoins;
      LinearLayout llAmountInGoldCoins = ViewBindings.findChildViewById(rootView, id);
      if (llAmountInGoldCoins == null) {
        break missingId;
      }

      id = R.id.llProgress;
      ShapeLinearLayout llProgress = ViewBindings.findChildViewById(rootView, id);
      if (llProgress == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.tvAddAmount;
      ImageView tvAddAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAddAmount == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvCoinExchange;
      TextView tvCoinExchange = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinExchange == null) {
        break missingId;
      }

      id = R.id.tvExchangeAmount;
      TextView tvExchangeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvExchangeAmount == null) {
        break missingId;
      }

      id = R.id.tvProgressTitle;
      TextView tvProgressTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      ShapeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleTwo;
      TextView tvTitleTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTwo == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded. The cast throws a ClassCastException if
      // the root is not a ConstraintLayout.
      return new DialogExchangeRestrictionBinding((ConstraintLayout) rootView, btnWatchVideos,
          clExchangeRestriction, flExchangeAmountContainer, ivClose, ivStarBg, ivStarLeft,
          ivStarRight, ivWechat, llAmountInGoldCoins, llProgress, progressView, tvAddAmount, tvAmount,
          tvCoinExchange, tvExchangeAmount, tvProgressTitle, tvTitle, tvTitleTwo);
    }
    // Turns the numeric id into its full resource name so the message names the view. Only the
    // first absent view in lookup order is reported: if ivClose and tvTitle were both missing, the
    // message would name ivClose, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
