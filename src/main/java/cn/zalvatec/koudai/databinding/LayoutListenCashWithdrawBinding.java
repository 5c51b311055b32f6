/*
 * Binds the listen-cash withdraw layout, whose root is a ShapeConstraintLayout, and exposes that
 * root plus eight of its children as final fields. The inflate overloads create the view tree and
 * pass it to bind, which looks up every required child below the root in a fixed order and builds
 * the binding only when all of them are found. A missing child ends the lookups at once and is
 * reported by its resource name. The barrier and the two image views are required to be present
 * but get no field, so callers cannot reach them through this binding.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;

public final class LayoutListenCashWithdrawBinding implements ViewBinding {
  @NonNull
  public final ShapeConstraintLayout rootView;

  /**
   * Each public field is assigned once in the constructor from a view that bind has already found,
   * so none of them is null once a binding exists.
   */
  @NonNull
  public final ShapeConstraintLayout clListenCashWithdrawEntry;

  @NonNull
  public final RecyclerView rvListenCashRewardList;

  @NonNull
  public final ShapeTextView tvListenCashAction;

  @NonNull
  public final ShapeTextView tvListenCashFloatBadge;

  @NonNull
  public final TextView tvListenCashSavedHint;

  @NonNull
  public final TextView tvListenCashSubtitle;

  @NonNull
  public final TextView tvListenCashTitle;

  @NonNull
  public final TextView tvListenCashWithdrawEntry;

  /**
   * Takes every view bind verified, including the barrier, the two image views and the root passed
   * a second time as root, but keeps only rootView and the eight exposed children.
   */
  private LayoutListenCashWithdrawBinding(@NonNull ShapeConstraintLayout rootView,
      @NonNull Barrier barrierListenCashSubtitleRow, @NonNull ShapeConstraintLayout root,
      @NonNull ShapeConstraintLayout clListenCashWithdrawEntry, @NonNull ImageView ivListenCashWechat,
      @NonNull ImageView ivListenCashWechatEntry, @NonNull RecyclerView rvListenCashRewardList,
      @NonNull ShapeTextView tvListenCashAction, @NonNull ShapeTextView tvListenCashFloatBadge,
      @NonNull TextView tvListenCashSavedHint, @NonNull TextView tvListenCashSubtitle,
      @NonNull TextView tvListenCashTitle, @NonNull TextView tvListenCashWithdrawEntry) {
    this.rootView = rootView;
    this.clListenCashWithdrawEntry = clListenCashWithdrawEntry;
    this.rvListenCashRewardList = rvListenCashRewardList;
    this.tvListenCashAction = tvListenCashAction;
    this.tvListenCashFloatBadge = tvListenCashFloatBadge;
    this.tvListenCashSavedHint = tvListenCashSavedHint;
    this.tvListenCashSubtitle = tvListenCashSubtitle;
    this.tvListenCashTitle = tvListenCashTitle;
    this.tvListenCashWithdrawEntry = tvListenCashWithdrawEntry;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutListenCashWithdrawBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListenCashWithdrawBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false, so the inflated root is
    // returned and attached separately; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_listen_cash_withdraw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListenCashWithdrawBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // The order of these lookups decides which id is reported when several are absent; if both
    // tvListenCashTitle and tvListenCashSubtitle are missing, tvListenCashSubtitle is named
    // because it is checked first.
    missingId: {
      // The barrier is part of the required set, so a layout without it fails here before any
      // other child is checked.
      id = R.id.barrierListenCashSubtitleRow;
      Barrier barrierListenCashSubtitleRow = ViewBindings.findChildViewById(rootView, id);
      if (barrierListenCashSubtitleRow == null) {
        break missingId;
      }

      // The root comes from a cast, since findChildViewById does not match rootView itself; a root
      // of another type throws ClassCastException instead of the missing-id error.
      ShapeConstraintLayout root = (ShapeConstraintLayout) rootView;

      id = R.id.clListenCashWithdrawEntry;
      ShapeConstraintLayout clListenCashWithdrawEntry = ViewBindings.findChildViewById(rootView, id);
      if (clListenCashWithdrawEntry == null) {
        break missingId;
      }

      id = R.id.ivListenCashWechat;
      ImageView ivListenCashWechat = ViewBindings.findChildViewById(rootView, id);
      if (ivListenCashWechat == null) {
        break missingId;
      }

      id = R.id.ivListenCashWechatEntry;
      ImageView ivListenCashWechatEntry = ViewBindings.findChildViewById(rootView, id);
      if (ivListenCashWechatEntry == null) {
        break missingId;
      }

      id = R.id.rvListenCashRewardList;
      RecyclerView rvListenCashRewardList = ViewBindings.findChildViewById(rootView, id);
      if (rvListenCashRewardList == null) {
        break missingId;
      }

      id = R.id.tvListenCashAction;
      ShapeTextView tvListenCashAction = ViewBindings.findChildViewById(rootView, id);
      if (tvListenCashAction == null) {
        break missingId;
      }

      id = R.id.tvListenCashFloatBadge;
      ShapeTextView tvListenCashFloatBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvListenCashFloatBadge == null) {
        break missingId;
      }

      id = R.id.tvListenCashSavedHint;
      TextView tvListenCashSavedHint = ViewBindings.findChildViewById(rootView, id);
      if (tvListenCashSavedHint == null) {
        break missingId;
      }

      id = R.id.tvListenCashSubtitle;
      TextView tvListenCashSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvListenCashSubtitle == null) {
        break missingId;
      }

      id = R.id.tvListenCashTitle;
      TextView tvListenCashTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvListenCashTitle == null) {
        break missingId;
      }

      id = R.id.tvListenCashWithdrawEntry;
      TextView tvListenCashWithdrawEntry = ViewBindings.findChildViewById(rootView, id);
      if (tvListenCashWithdrawEntry == null) {
        break missingId;
      }

      return new LayoutListenCashWithdrawBinding((ShapeConstraintLayout) rootView,
          barrierListenCashSubtitleRow, root, clListenCashWithdrawEntry, ivListenCashWechat,
          ivListenCashWechatEntry, rvListenCashRewardList, tvListenCashAction, tvListenCashFloatBadge,
          tvListenCashSavedHint, tvListenCashSubtitle, tvListenCashTitle, tvListenCashWithdrawEntry);
    }
    // Reached only through a break, so id always holds the last lookup attempted, which is the one
    // that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
