/*
 * Binds the Me/profile layout to typed fields. The root is a FrameLayout, and the layout supplies
 * an app bar, avatar and settings icons, user name and uid texts, balance and gold-coin texts,
 * earn and exchange buttons, asset panels for logged-in and logged-out states, a TabLayout with a
 * ViewPager2, and a view with id nav_me. inflate builds the tree and hands it to bind. bind
 * resolves 26 ids in a fixed order and builds the binding only when every one is found. The 18
 * public fields are final, and many are renamed from their layout ids, so a field's name does not
 * tell which id it came from.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * 我的
 * 我的页面（Me/Profile Fragment）
 */
public final class FragmentMeBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Comes from id bar_me_fragment.
   */
  @NonNull
  public final AppBarLayout appBar;

  /**
   * Comes from id btnMeEarnGoldCoins.
   */
  @NonNull
  public final ShapeButton earnGoldCoinsButton;

  /**
   * Comes from id iv_me_avatar.
   */
  @NonNull
  public final ImageView avatar;

  /**
   * Comes from id iv_me_settings.
   */
  @NonNull
  public final ImageView settingsIcon;

  /**
   * Comes from id llMeAsset, which is typed as a ShapeConstraintLayout even though its id begins
   * with ll.
   */
  @NonNull
  public final ShapeConstraintLayout assetLayout;

  /**
   * Comes from id llMeAssetNoLogin.
   */
  @NonNull
  public final ShapeLinearLayout assetNoLoginLayout;

  /**
   * Comes from id ll_me_root.
   */
  @NonNull
  public final LinearLayout meRootLayout;

  /**
   * Comes from id ll_me_uid.
   */
  @NonNull
  public final LinearLayout uidLayout;

  /**
   * Comes from id me_table.
   */
  @NonNull
  public final TabLayout tabLayout;

  /**
   * Comes from id me_viewPager.
   */
  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Typed as ShapeButton even though its id is tvExchangeCash.
   */
  @NonNull
  public final ShapeButton exchangeCashButton;

  @NonNull
  public final TextView tvMeBalance;

  @NonNull
  public final TextView tvMeGoldCoins;

  /**
   * Comes from id tv_me_toolbar_title.
   */
  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvMeUid;

  @NonNull
  public final TextView tvMeUidCopy;

  @NonNull
  public final TextView tvUserName;

  /**
   * Typed as a plain View from id nav_me, so callers must cast it to use anything beyond View
   * methods.
   */
  @NonNull
  public final View navMe;

  /**
   * Takes the root plus one argument for each id that bind checks, in the same order, and assigns
   * 18 of them to fields. Many neighbouring parameters share a type, such as the run of TextViews,
   * so swapping two arguments in bind's call would compile and quietly cross the fields.
   */
  private FragmentMeBinding(@NonNull FrameLayout rootView, @NonNull AppBarLayout barMeFragment,
      @NonNull ShapeButton btnMeEarnGoldCoins, @NonNull ConstraintLayout clMeBalance,
      @NonNull ConstraintLayout clMeGoldCoins, @NonNull ConstraintLayout clMeHeader,
      @NonNull ImageView ivMeAvatar, @NonNull ImageView ivMeSettings,
      @NonNull ShapeConstraintLayout llMeAsset, @NonNull ShapeLinearLayout llMeAssetNoLogin,
      @NonNull LinearLayout llMeRoot, @NonNull LinearLayout llMeUid, @NonNull LinearLayout llUserInfo,
      @NonNull TabLayout meTable, @NonNull ViewPager2 meViewPager, @NonNull TextView tvAssetContent,
      @NonNull ShapeButton tvExchangeCash, @NonNull TextView tvMeBalance,
      @NonNull TextView tvMeBalanceTitle, @NonNull TextView tvMeGoldCoins,
      @NonNull TextView tvMeGoldCoinsTitle, @NonNull TextView tvMeInvitationCode,
      @NonNull TextView tvMeToolbarTitle, @NonNull TextView tvMeUid, @NonNull TextView tvMeUidCopy,
      @NonNull TextView tvUserName, @NonNull View navMe) {
    this.rootView = rootView;
    this.appBar = barMeFragment;
    this.earnGoldCoinsButton = btnMeEarnGoldCoins;
    this.avatar = ivMeAvatar;
    this.settingsIcon = ivMeSettings;
    this.assetLayout = llMeAsset;
    this.assetNoLoginLayout = llMeAssetNoLogin;
    this.meRootLayout = llMeRoot;
    this.uidLayout = llMeUid;
    this.tabLayout = meTable;
    this.viewPager = meViewPager;
    this.exchangeCashButton = tvExchangeCash;
    this.tvMeBalance = tvMeBalance;
    this.tvMeGoldCoins = tvMeGoldCoins;
    this.toolbarTitle = tvMeToolbarTitle;
    this.tvMeUid = tvMeUid;
    this.tvMeUidCopy = tvMeUidCopy;
    this.tvUserName = tvUserName;
    this.navMe = navMe;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * 我的
   * 我的页面（Me/Profile Fragment）
   */
  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * 我的
   * 我的页面（Me/Profile Fragment）
   */
  @NonNull
  public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Setting attach to false makes the inflater return the FrameLayout root rather than parent,
    // as bind expects. A true attachToParent requires a non-null parent, because addView is called
    // on it.
    View root = inflater.inflate(R.layout.fragment_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Example: tv_me_balance is absent. The 16 checks before it pass, id is set to
    // R.id.tv_me_balance and the block is left, so the message names tv_me_balance even if
    // tv_user_name is also missing.
    missingId: {
      AppBarLayout bar_me_fragment = ViewBindings.findChildViewById(rootView, R.id.bar_me_fragment);
      if (bar_me_fragment == null) {
        id = R.id.bar_me_fragment;
        break missingId;
      }

      ShapeButton btnMeEarnGoldCoins = ViewBindings.findChildViewById(rootView, R.id.btnMeEarnGoldCoins);
      if (btnMeEarnGoldCoins == null) {
        id = R.id.btnMeEarnGoldCoins;
        break missingId;
      }

      // clMeBalance, clMeGoldCoins and clMeHeader must exist for bind to succeed, though the
      // binding gives them no field.
      ConstraintLayout clMeBalance = ViewBindings.findChildViewById(rootView, R.id.clMeBalance);
      if (clMeBalance == null) {
        id = R.id.clMeBalance;
        break missingId;
      }

      ConstraintLayout clMeGoldCoins = ViewBindings.findChildViewById(rootView, R.id.clMeGoldCoins);
      if (clMeGoldCoins == null) {
        id = R.id.clMeGoldCoins;
        break missingId;
      }

      ConstraintLayout clMeHeader = ViewBindings.findChildViewById(rootView, R.id.clMeHeader);
      if (clMeHeader == null) {
        id = R.id.clMeHeader;
        break missingId;
      }

      ImageView ivMeAvatar = ViewBindings.findChildViewById(rootView, R.id.iv_me_avatar);
      if (ivMeAvatar == null) {
        id = R.id.iv_me_avatar;
        break missingId;
      }

      ImageView ivMeSettings = ViewBindings.findChildViewById(rootView, R.id.iv_me_settings);
      if (ivMeSettings == null) {
        id = R.id.iv_me_settings;
        break missingId;
      }

      ShapeConstraintLayout llMeAsset = ViewBindings.findChildViewById(rootView, R.id.llMeAsset);
      if (llMeAsset == null) {
        id = R.id.llMeAsset;
        break missingId;
      }

      ShapeLinearLayout llMeAssetNoLogin = ViewBindings.findChildViewById(rootView, R.id.llMeAssetNoLogin);
      if (llMeAssetNoLogin == null) {
        id = R.id.llMeAssetNoLogin;
        break missingId;
      }

      LinearLayout llMeRoot = ViewBindings.findChildViewById(rootView, R.id.ll_me_root);
      if (llMeRoot == null) {
        id = R.id.ll_me_root;
        break missingId;
      }

      LinearLayout llMeUid = ViewBindings.findChildViewById(rootView, R.id.ll_me_uid);
      if (llMeUid == null) {
        id = R.id.ll_me_uid;
        break missingId;
      }

      // ll_user_info is required in the same way: bind throws without it, though no field exposes
      // it.
      LinearLayout llUserInfo = ViewBindings.findChildViewById(rootView, R.id.ll_user_info);
      if (llUserInfo == null) {
        id = R.id.ll_user_info;
        break missingId;
      }

      TabLayout meTable = ViewBindings.findChildViewById(rootView, R.id.me_table);
      if (meTable == null) {
        id = R.id.me_table;
        break missingId;
      }

      ViewPager2 meViewPager = ViewBindings.findChildViewById(rootView, R.id.me_viewPager);
      if (meViewPager == null) {
        id = R.id.me_viewPager;
        break missingId;
      }

      // tvAssetContent, the two title TextViews and tv_me_invitation_code are checked like the
      // rest but go only to the constructor. A layout change that drops any of them still breaks
      // bind.
      TextView tvAssetContent = ViewBindings.findChildViewById(rootView, R.id.tvAssetContent);
      if (tvAssetContent == null) {
        id = R.id.tvAssetContent;
        break missingId;
      }

      ShapeButton tvExchangeCash = ViewBindings.findChildViewById(rootView, R.id.tvExchangeCash);
      if (tvExchangeCash == null) {
        id = R.id.tvExchangeCash;
        break missingId;
      }

      TextView tvMeBalance = ViewBindings.findChildViewById(rootView, R.id.tv_me_balance);
      if (tvMeBalance == null) {
        id = R.id.tv_me_balance;
        break missingId;
      }

      TextView tvMeBalanceTitle = ViewBindings.findChildViewById(rootView, R.id.tv_me_balance_title);
      if (tvMeBalanceTitle == null) {
        id = R.id.tv_me_balance_title;
        break missingId;
      }

      TextView tvMeGoldCoins = ViewBindings.findChildViewById(rootView, R.id.tv_me_gold_coins);
      if (tvMeGoldCoins == null) {
        id = R.id.tv_me_gold_coins;
        break missingId;
      }

      TextView tvMeGoldCoinsTitle = ViewBindings.findChildViewById(rootView, R.id.tv_me_gold_coins_title);
      if (tvMeGoldCoinsTitle == null) {
        id = R.id.tv_me_gold_coins_title;
        break missingId;
      }

      TextView tvMeInvitationCode = ViewBindings.findChildViewById(rootView, R.id.tv_me_invitation_code);
      if (tvMeInvitationCode == null) {
        id = R.id.tv_me_invitation_code;
        break missingId;
      }

      TextView tvMeToolbarTitle = ViewBindings.findChildViewById(rootView, R.id.tv_me_toolbar_title);
      if (tvMeToolbarTitle == null) {
        id = R.id.tv_me_toolbar_title;
        break missingId;
      }

      TextView tvMeUid = ViewBindings.findChildViewById(rootView, R.id.tv_me_uid);
      if (tvMeUid == null) {
        id = R.id.tv_me_uid;
        break missingId;
      }

      TextView tvMeUidCopy = ViewBindings.findChildViewById(rootView, R.id.tv_me_uid_copy);
      if (tvMeUidCopy == null) {
        id = R.id.tv_me_uid_copy;
        break missingId;
      }

      TextView tvUserName = ViewBindings.findChildViewById(rootView, R.id.tv_user_name);
      if (tvUserName == null) {
        id = R.id.tv_user_name;
        break missingId;
      }

      View navMe = ViewBindings.findChildViewById(rootView, R.id.nav_me);
      if (navMe == null) {
        id = R.id.nav_me;
        break missingId;
      }

      // The root cast requires fragment_me's top-level view to be a FrameLayout. A different root
      // type throws ClassCastException, and only after all 26 lookups have passed.
      return new FragmentMeBinding((FrameLayout) rootView, bar_me_fragment, btnMeEarnGoldCoins,
          clMeBalance, clMeGoldCoins, clMeHeader, ivMeAvatar, ivMeSettings, llMeAsset,
          llMeAssetNoLogin, llMeRoot, llMeUid, llUserInfo, meTable, meViewPager, tvAssetContent,
          tvExchangeCash, tvMeBalance, tvMeBalanceTitle, tvMeGoldCoins, tvMeGoldCoinsTitle,
          tvMeInvitationCode, tvMeToolbarTitle, tvMeUid, tvMeUidCopy, tvUserName, navMe);
    }
    // Turns the failing numeric id into its package:id/entry name, so the message names the view
    // in the layout rather than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
