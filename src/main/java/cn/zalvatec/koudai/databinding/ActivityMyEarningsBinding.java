/*
 * Binds the inflated earnings layout by looking up each required child view by id while the object
 * is built, and fails fast if any is absent. inflate creates the view tree and passes it to bind,
 * which casts the root to ConstraintLayout and runs the private constructor. The constructor calls
 * find once per field, in declaration order. Several ids are looked up twice, so these pairs of
 * fields share one view: d and clListenCashWithdrawOption, m and progressView, z and btnWithdraw,
 * layoutWithdrawProgress and progressLayout.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;
import com.google.android.flexbox.FlexboxLayout;

/**
 * Binds activity_my_earnings. The earnings page reads some views under two names (a short one and
 * a descriptive one, e.g. {@code A} and {@code vfWithdrawTicker}); both fields hold the same view.
 */
public final class ActivityMyEarningsBinding implements ViewBinding {
  /**
   * Private, so the root is reached only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;
  @NonNull public final TextView a;
  @NonNull public final TextView b;
  @NonNull public final ImageView c;
  @NonNull public final ShapeConstraintLayout d;
  @NonNull public final ConstraintLayout e;
  @NonNull public final TextView f;
  @NonNull public final ImageView i;
  @NonNull public final ImageView j;
  @NonNull public final ShapeConstraintLayout k;
  @NonNull public final FlexboxLayout l;
  @NonNull public final ProgressBar m;
  @NonNull public final TextView o;
  @NonNull public final ImageView q;
  @NonNull public final TextView w;
  @NonNull public final TextView x;
  @NonNull public final TextView y;
  @NonNull public final ShapeButton z;
  @NonNull public final ViewFlipper A;
  @NonNull public final TextView tv7;
  @NonNull public final NestedScrollView scrollView;
  @NonNull public final ShapeButton btnCheckIn;
  @NonNull public final ShapeButton btnWithdraw;
  @NonNull public final ShapeConstraintLayout clListenCashWithdrawOption;
  @NonNull public final ConstraintLayout layoutWithdrawProgress;
  @NonNull public final ConstraintLayout progressLayout;
  @NonNull public final View progressMarker;
  @NonNull public final TextView progressTipView;
  @NonNull public final ProgressBar progressView;
  @NonNull public final TextView tvBalance;
  @NonNull public final TextView tvCashAmount;
  @NonNull public final TextView tvCashBalance;
  @NonNull public final TextView tvCoinBalance;
  @NonNull public final TextView tvListenCashAmount;
  @NonNull public final TextView tvListenCashBalance;
  @NonNull public final TextView tvListenCashSubtitle;
  @NonNull public final TextView tvProgress;
  @NonNull public final TextView tvProgressContent;
  @NonNull public final ViewFlipper vfWithdrawTicker;
  @NonNull public final ImageView withdrawActionView;
  @NonNull public final ImageView withdrawExtraView;

  /**
   * Every lookup runs here, so a binding never exists with a missing view: the first id that find
   * cannot locate throws and aborts construction, and later fields are never searched.
   */
  private ActivityMyEarningsBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    // Lookups follow field order. For a layout missing both tv_earn_center and tv_title, the error
    // names tv_earn_center because it is searched first.
    a = find(rootView, R.id.tv_earn_center);
    b = find(rootView, R.id.tv_check_in_entry);
    c = find(rootView, R.id.iv_limited_incentive);
    d = find(rootView, R.id.cl_listen_cash_withdraw_option);
    e = find(rootView, R.id.cl_top_bar);
    f = find(rootView, R.id.tv_unlimited_tip);
    i = find(rootView, R.id.iv_back);
    j = find(rootView, R.id.iv_earnings_rule);
    k = find(rootView, R.id.cl_earnings_card);
    l = find(rootView, R.id.fl_withdraw_options);
    m = find(rootView, R.id.pb_withdraw_progress);
    o = find(rootView, R.id.tv_earn_more);
    q = find(rootView, R.id.iv_fold);
    w = find(rootView, R.id.tv_records);
    x = find(rootView, R.id.tv_withdraw_rule);
    y = find(rootView, R.id.tv_auth_withdraw);
    // btn_withdraw is searched again below for btnWithdraw; both searches return the same button
    // object.
    z = find(rootView, R.id.btn_withdraw);
    A = find(rootView, R.id.vf_withdraw_ticker);
    tv7 = find(rootView, R.id.tv_title);
    scrollView = find(rootView, R.id.scroll_view);
    btnCheckIn = find(rootView, R.id.btn_check_in);
    btnWithdraw = find(rootView, R.id.btn_withdraw);
    clListenCashWithdrawOption = find(rootView, R.id.cl_listen_cash_withdraw_option);
    layoutWithdrawProgress = find(rootView, R.id.cl_withdraw_progress);
    progressLayout = find(rootView, R.id.cl_withdraw_progress);
    progressMarker = find(rootView, R.id.v_progress_marker);
    progressTipView = find(rootView, R.id.tv_progress_tip);
    progressView = find(rootView, R.id.pb_withdraw_progress);
    tvBalance = find(rootView, R.id.tv_balance);
    tvCashAmount = find(rootView, R.id.tv_cash_amount);
    tvCashBalance = find(rootView, R.id.tv_cash_balance);
    tvCoinBalance = find(rootView, R.id.tv_coin_balance);
    tvListenCashAmount = find(rootView, R.id.tv_listen_cash_amount);
    tvListenCashBalance = find(rootView, R.id.tv_listen_cash_balance);
    tvListenCashSubtitle = find(rootView, R.id.tv_listen_cash_subtitle);
    tvProgress = find(rootView, R.id.tv_progress);
    tvProgressContent = find(rootView, R.id.tv_progress_content);
    vfWithdrawTicker = find(rootView, R.id.vf_withdraw_ticker);
    withdrawActionView = find(rootView, R.id.iv_withdraw_action);
    withdrawExtraView = find(rootView, R.id.iv_withdraw_extra);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyEarningsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyEarningsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets a non-null parent supply layout params for the
    // root, while adding the root by hand below keeps the return value the layout root rather than
    // the parent.
    View root = inflater.inflate(R.layout.activity_my_earnings, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyEarningsBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the root is not a ConstraintLayout; all lookups then
    // happen in the constructor.
    return new ActivityMyEarningsBinding((ConstraintLayout) rootView);
  }

  private static <T extends View> T find(View rootView, int id) {
    // findChildViewById searches the root's descendants. The generic result is cast to the
    // caller's field type, so an id bound to the wrong view class fails with ClassCastException at
    // the assignment in the constructor.
    T view = ViewBindings.findChildViewById(rootView, id);
    if (view == null) {
      // getResourceName gives the full name ending in, for example, id/tv_balance, so the message
      // shows which layout entry was absent.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return view;
  }
}
