/*
 * Holds typed references to the views of the fragment_cash layout, so callers reach each view
 * through a field instead of looking it up by ID. The two inflate overloads build the view tree
 * from the layout resource and pass its root to bind. bind finds every required child by ID, wraps
 * each included sub-layout in its own binding object, and passes all results to the private
 * constructor. The fields are final and set once in that constructor, so a binding stays tied to
 * one view tree. If any required child is absent, bind throws before any object is built and names
 * the first ID it could not find.
 */
package cn.zalvatec.koudai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.veldelor.lib_base.views.EarnProgressBarView;
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout;
import cn.veldelor.lib_base.views.shape.view.ShapeImageView;
import cn.veldelor.lib_base.views.shape.view.ShapeTextView;
import cn.zalvatec.koudai.R;
import cn.zalvatec.koudai.main.ui.cash.views.ClickableScrollView;
import cn.zalvatec.koudai.main.ui.cash.views.RollingNumberTextView;

/**
 * Implements the ViewBinding contract through getRoot. The constructor is private, so the only way
 * to get an instance is through bind, either directly or through one of the inflate overloads. As
 * a result, every instance has passed the full set of ID checks.
 */
public final class FragmentCashBinding implements ViewBinding {
  /**
   * The top of the inflated tree. bind casts it to ConstraintLayout and getRoot returns it. Every
   * other field refers to a view found beneath this one.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This is a nested binding, not a view. bind builds it from the view found under
   * R.id.ad_container, so views inside that sub-layout are reached through this object's own
   * fields.
   */
  @NonNull
  public final LayoutDownloadAdBinding adContainer;

  @NonNull
  public final ShapeTextView btnDrinkWater;

  @NonNull
  public final ShapeTextView btnSignInReminder;

  @NonNull
  public final ConstraintLayout clAsset;

  @NonNull
  public final ShapeConstraintLayout clContinuousListenBenefit;

  @NonNull
  public final ConstraintLayout clGoToEarn;

  /**
   * Despite the cl prefix, the type is a binding object rather than a layout. It is built from the
   * view under R.id.clListenCashWithdraw, and its inner views are reached through it.
   */
  @NonNull
  public final LayoutListenCashWithdrawBinding clListenCashWithdraw;

  @NonNull
  public final ShapeConstraintLayout clNewComerBottom;

  /**
   * Another nested binding. bind creates it from the view under R.id.clNewComerWithdraw once that
   * view is confirmed present.
   */
  @NonNull
  public final LayoutNewComerWithdrawBinding clNewComerWithdraw;

  @NonNull
  public final ShapeConstraintLayout clProgress;

  @NonNull
  public final ShapeConstraintLayout clSignInReminder;

  @NonNull
  public final ConstraintLayout clTopInfo;

  /**
   * One of two same-typed ConstraintLayout fields, floatEarnCoin1 and floatEarnCoin2. Each is
   * bound from its own ID, so they are separate views.
   */
  @NonNull
  public final ConstraintLayout floatEarnCoin1;

  @NonNull
  public final ConstraintLayout floatEarnCoin2;

  @NonNull
  public final ImageView ivBg;

  /**
   * Three ShapeImageView fields are each bound from separate IDs. Numbering them 1 to 3 does not
   * make them an array, so code that handles all three must touch each field.
   */
  @NonNull
  public final ShapeImageView ivWithdrawalAvatar1;

  @NonNull
  public final ShapeImageView ivWithdrawalAvatar2;

  @NonNull
  public final ShapeImageView ivWithdrawalAvatar3;

  /**
   * Binding for an included line sub-layout. The same binding type is also used for llLineTwo
   * here, and bind resolves three more IDs of this type (llLineAfterListenCash, llLineListenCash,
   * llLineThree). Each call builds a distinct instance.
   */
  @NonNull
  public final LayoutTransparentLineBinding llLine;

  /**
   * A separate instance from llLine, bound from R.id.llLineTwo. Changes made through one do not
   * reach the other.
   */
  @NonNull
  public final LayoutTransparentLineBinding llLineTwo;

  /**
   * Bound from the snake_case ID R.id.ll_new_comer. The field name is the camelCase form of that
   * resource name, so searching the layout for llNewComer will not find it.
   */
  @NonNull
  public final LinearLayout llNewComer;

  /**
   * Typed as EarnProgressBarView from lib_base. bind only checks the view is present and of this
   * type; it sets no progress value.
   */
  @NonNull
  public final EarnProgressBarView progressView;

  /**
   * bind sets neither an adapter nor a layout manager on either RecyclerView field. It only hands
   * back the view found under the ID.
   */
  @NonNull
  public final RecyclerView rvContinuousListenProgress;

  @NonNull
  public final RecyclerView rvRewardList;

  /**
   * Typed as ClickableScrollView, so the layout element under R.id.svContent must be that class or
   * a subclass. Otherwise the typed assignment in bind fails.
   */
  @NonNull
  public final ClickableScrollView svContent;

  @NonNull
  public final TextView tvCashAmountTop;

  /**
   * Typed as RollingNumberTextView rather than plain TextView. Code that relies on this type
   * depends on the layout declaring that class for R.id.tvCashCount.
   */
  @NonNull
  public final RollingNumberTextView tvCashCount;

  @NonNull
  public final TextView tvCoinAmountTop;

  @NonNull
  public final TextView tvCoinCount;

  @NonNull
  public final TextView tvContinuousListenCoinCount;

  @NonNull
  public final TextView tvContinuousListenDesc;

  /**
   * ShapeTextView fields such as this one use the lib_base type. Changing the layout element to a
   * plain TextView would break the typed lookup in bind.
   */
  @NonNull
  public final ShapeTextView tvDateTag;

  @NonNull
  public final TextView tvDrinkWaterCoinCount;

  @NonNull
  public final TextView tvDrinkWaterDesc;

  @NonNull
  public final ShapeTextView tvDrinkWaterTip;

  @NonNull
  public final TextView tvEarnDesc;

  @NonNull
  public final TextView tvEarnExtDesc;

  @NonNull
  public final TextView tvEarnExtProgress;

  @NonNull
  public final ShapeTextView tvExchangeCash;

  @NonNull
  public final ShapeTextView tvExtToEarn;

  @NonNull
  public final TextView tvFloatCount1;

  @NonNull
  public final TextView tvFloatCount2;

  @NonNull
  public final ShapeTextView tvGoListen;

  @NonNull
  public final ShapeTextView tvGoListenBtn;

  @NonNull
  public final ShapeTextView tvGoWithdraw;

  @NonNull
  public final TextView tvHighestCoin;

  @NonNull
  public final ShapeTextView tvLook;

  /**
   * This field and the six new-comer fields below are bound from snake_case IDs
   * (tv_new_comer_content and so on) and exposed under camelCase names.
   */
  @NonNull
  public final TextView tvNewComerContent;

  @NonNull
  public final TextView tvNewComerFace;

  @NonNull
  public final TextView tvNewComerFaceContent;

  @NonNull
  public final ShapeTextView tvNewComerFaceTime;

  @NonNull
  public final TextView tvNewComerFaceTitle;

  @NonNull
  public final ShapeTextView tvNewComerLook;

  @NonNull
  public final ShapeTextView tvNewComerTitle;

  @NonNull
  public final TextView tvSignInReminderDesc;

  @NonNull
  public final TextView tvVideoEarnDesc;

  @NonNull
  public final TextView tvWithdrawalStatisticsLine1;

  @NonNull
  public final TextView tvWithdrawalStatisticsLine2;

  /**
   * Typed only as View, so any element class in the layout satisfies the lookup for R.id.vLine.
   */
  @NonNull
  public final View vLine;

  /**
   * Bound from R.id.v_new_comer_line, another snake_case ID mapped to a camelCase field name.
   */
  @NonNull
  public final View vNewComerLine;

  /**
   * Takes one argument for each ID that bind looks up, in the same order as the lookups, plus the
   * root first. Many neighbouring parameters share a type, such as TextView or ShapeTextView.
   * Swapping two of them in the call from bind would still compile but would wire a field to the
   * wrong view, so the argument order there must track this parameter order exactly.
   */
  private FragmentCashBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutDownloadAdBinding adContainer, @NonNull ShapeTextView btnDrinkWater,
      @NonNull ShapeTextView btnSignInReminder, @NonNull ConstraintLayout clAsset,
      @NonNull ShapeConstraintLayout clContinuousListenBenefit,
      @NonNull ShapeConstraintLayout clDrinkWaterTask, @NonNull ConstraintLayout clGoToEarn,
      @NonNull LayoutListenCashWithdrawBinding clListenCashWithdraw,
      @NonNull ShapeConstraintLayout clListenEarn, @NonNull ConstraintLayout clNewComer,
      @NonNull ShapeConstraintLayout clNewComerBottom,
      @NonNull LayoutNewComerWithdrawBinding clNewComerWithdraw,
      @NonNull ShapeConstraintLayout clProgress, @NonNull ShapeConstraintLayout clSignInReminder,
      @NonNull ConstraintLayout clTopHeader, @NonNull ConstraintLayout clTopInfo,
      @NonNull ConstraintLayout floatEarnCoin1, @NonNull ConstraintLayout floatEarnCoin2,
      @NonNull Guideline guidelineAssetCenter, @NonNull ImageView ivBg,
      @NonNull ImageView ivCoinIcon, @NonNull ImageView ivDrinkWaterCoin,
      @NonNull ImageView ivFloat1, @NonNull ImageView ivFloat2, @NonNull ImageView ivGoToEarn,
      @NonNull ShapeImageView ivWithdrawalAvatar1, @NonNull ShapeImageView ivWithdrawalAvatar2,
      @NonNull ShapeImageView ivWithdrawalAvatar3, @NonNull ImageView ivWithdrawalPay,
      @NonNull ConstraintLayout llCashUserInfo, @NonNull LayoutTransparentLineBinding llLine,
      @NonNull LayoutTransparentLineBinding llLineAfterListenCash,
      @NonNull LayoutTransparentLineBinding llLineListenCash,
      @NonNull LayoutTransparentLineBinding llLineThree,
      @NonNull LayoutTransparentLineBinding llLineTwo, @NonNull LinearLayout llNewComer,
      @NonNull LinearLayout llWithdrawalAvatars, @NonNull ImageView progressIcon,
      @NonNull EarnProgressBarView progressView,
      @NonNull RecyclerView rvContinuousListenProgress, @NonNull RecyclerView rvRewardList,
      @NonNull ShapeConstraintLayout sclVideoTask, @NonNull ClickableScrollView svContent,
      @NonNull ShapeTextView tvAssetWithdraw, @NonNull TextView tvCashAmountTop,
      @NonNull RollingNumberTextView tvCashCount, @NonNull TextView tvCashTitle,
      @NonNull TextView tvCoinAmountTop, @NonNull TextView tvCoinCount,
      @NonNull TextView tvCoinTitle, @NonNull TextView tvContinuousListenCoinCount,
      @NonNull TextView tvContinuousListenDesc, @NonNull TextView tvContinuousListenTitle,
      @NonNull ShapeTextView tvDateTag, @NonNull TextView tvDrinkWaterCoinCount,
      @NonNull TextView tvDrinkWaterDesc, @NonNull ShapeTextView tvDrinkWaterTip,
      @NonNull TextView tvDrinkWaterTitle, @NonNull TextView tvEarnDesc,
      @NonNull TextView tvEarnExtDesc, @NonNull TextView tvEarnExtProgress,
      @NonNull TextView tvEarnExtTitle, @NonNull TextView tvEarnTitle,
      @NonNull ShapeTextView tvExchangeCash, @NonNull ShapeTextView tvExtToEarn,
      @NonNull TextView tvFloatCount1, @NonNull TextView tvFloatCount2,
      @NonNull ShapeTextView tvGoListen, @NonNull ShapeTextView tvGoListenBtn,
      @NonNull ShapeTextView tvGoWithdraw, @NonNull TextView tvHighestCoin,
      @NonNull ShapeTextView tvLook, @NonNull TextView tvNewComerContent,
      @NonNull TextView tvNewComerFace, @NonNull TextView tvNewComerFaceContent,
      @NonNull ShapeTextView tvNewComerFaceTime, @NonNull TextView tvNewComerFaceTitle,
      @NonNull ShapeTextView tvNewComerLook, @NonNull ShapeTextView tvNewComerTitle,
      @NonNull TextView tvSignInReminderDesc, @NonNull TextView tvSignInReminderTitle,
      @NonNull TextView tvVideoEarnDesc, @NonNull TextView tvVideoEarnTitle,
      @NonNull TextView tvWithdrawalStatisticsLine1,
      @NonNull TextView tvWithdrawalStatisticsLine2, @NonNull View vLine,
      @NonNull View vNewComerLine) {
    // Each final field is assigned exactly once here. Once the object exists, no field can be
    // re-pointed to another view.
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnDrinkWater = btnDrinkWater;
    this.btnSignInReminder = btnSignInReminder;
    this.clAsset = clAsset;
    this.clContinuousListenBenefit = clContinuousListenBenefit;
    this.clGoToEarn = clGoToEarn;
    this.clListenCashWithdraw = clListenCashWithdraw;
    this.clNewComerBottom = clNewComerBottom;
    this.clNewComerWithdraw = clNewComerWithdraw;
    this.clProgress = clProgress;
    this.clSignInReminder = clSignInReminder;
    this.clTopInfo = clTopInfo;
    this.floatEarnCoin1 = floatEarnCoin1;
    this.floatEarnCoin2 = floatEarnCoin2;
    this.ivBg = ivBg;
    this.ivWithdrawalAvatar1 = ivWithdrawalAvatar1;
    this.ivWithdrawalAvatar2 = ivWithdrawalAvatar2;
    this.ivWithdrawalAvatar3 = ivWithdrawalAvatar3;
    this.llLine = llLine;
    this.llLineTwo = llLineTwo;
    this.llNewComer = llNewComer;
    this.progressView = progressView;
    this.rvContinuousListenProgress = rvContinuousListenProgress;
    this.rvRewardList = rvRewardList;
    this.svContent = svContent;
    this.tvCashAmountTop = tvCashAmountTop;
    this.tvCashCount = tvCashCount;
    this.tvCoinAmountTop = tvCoinAmountTop;
    this.tvCoinCount = tvCoinCount;
    this.tvContinuousListenCoinCount = tvContinuousListenCoinCount;
    this.tvContinuousListenDesc = tvContinuousListenDesc;
    this.tvDateTag = tvDateTag;
    this.tvDrinkWaterCoinCount = tvDrinkWaterCoinCount;
    this.tvDrinkWaterDesc = tvDrinkWaterDesc;
    this.tvDrinkWaterTip = tvDrinkWaterTip;
    this.tvEarnDesc = tvEarnDesc;
    this.tvEarnExtDesc = tvEarnExtDesc;
    this.tvEarnExtProgress = tvEarnExtProgress;
    this.tvExchangeCash = tvExchangeCash;
    this.tvExtToEarn = tvExtToEarn;
    this.tvFloatCount1 = tvFloatCount1;
    this.tvFloatCount2 = tvFloatCount2;
    this.tvGoListen = tvGoListen;
    this.tvGoListenBtn = tvGoListenBtn;
    this.tvGoWithdraw = tvGoWithdraw;
    this.tvHighestCoin = tvHighestCoin;
    this.tvLook = tvLook;
    this.tvNewComerContent = tvNewComerContent;
    this.tvNewComerFace = tvNewComerFace;
    this.tvNewComerFaceContent = tvNewComerFaceContent;
    this.tvNewComerFaceTime = tvNewComerFaceTime;
    this.tvNewComerFaceTitle = tvNewComerFaceTitle;
    this.tvNewComerLook = tvNewComerLook;
    this.tvNewComerTitle = tvNewComerTitle;
    this.tvSignInReminderDesc = tvSignInReminderDesc;
    this.tvVideoEarnDesc = tvVideoEarnDesc;
    this.tvWithdrawalStatisticsLine1 = tvWithdrawalStatisticsLine1;
    this.tvWithdrawalStatisticsLine2 = tvWithdrawalStatisticsLine2;
    this.vLine = vLine;
    this.vNewComerLine = vNewComerLine;
  }

  /**
   * Returns the same root every time. Callers such as a fragment can hand it to the framework as
   * the content view of this layout.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching. The returned root is not in any hierarchy, and
   * without a parent LayoutInflater cannot apply the root's layout_ size attributes as
   * LayoutParams.
   */
  @NonNull
  public static FragmentCashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent lets LayoutInflater create LayoutParams for the root from that parent even
   * when the root is not attached. attachToParent then decides whether the root is also added to
   * it.
   */
  @NonNull
  public static FragmentCashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here. With true, LayoutInflater would return the parent instead of the
    // layout root, and bind needs the root itself. The optional attach is done by hand just after.
    View root = inflater.inflate(R.layout.fragment_cash, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly. A null parent with true fails here with a NullPointerException, after inflation
    // but before bind.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is attached, if requested, before binding. If bind then throws for a missing view,
    // the half-built tree stays inside the parent.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout, and every ID listed below must exist
   * beneath it with a compatible view type. The method either returns a fully populated binding or
   * throws; it never returns a partly filled one.
   */
  @NonNull
  public static FragmentCashBinding bind(@NonNull View rootView) {
    // Every required child must exist; otherwise the first missing ID is reported.
    int id;
    // The labeled block lets any failed lookup skip straight past the constructor call to the
    // throw after the block. The shared local id keeps whichever ID was assigned last, which is
    // the one that failed.
    missingId: {
      // Included sub-layouts are looked up as plain View and wrapped afterwards. The null check
      // comes first, so the sub-binding's bind is never given null.
      id = R.id.ad_container;
      View adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }
      // Wraps the found view in its own binding right after the presence check. Any checks that
      // the sub-binding makes on its own children happen at this point, before the remaining
      // lookups here.
      LayoutDownloadAdBinding binding_adContainer = LayoutDownloadAdBinding.bind(adContainer);

      // Each lookup follows the same three steps: record the ID in id, search under rootView, and
      // break out on null. The local's declared type makes the result cast to that class, so a
      // view of an unrelated class under this ID fails the assignment instead of returning null.
      id = R.id.btnDrinkWater;
      ShapeTextView btnDrinkWater = ViewBindings.findChildViewById(rootView, id);
      if (btnDrinkWater == null) {
        break missingId;
      }

      id = R.id.btnSignInReminder;
      ShapeTextView btnSignInReminder = ViewBindings.findChildViewById(rootView, id);
      if (btnSignInReminder == null) {
        break missingId;
      }

      id = R.id.clAsset;
      ConstraintLayout clAsset = ViewBindings.findChildViewById(rootView, id);
      if (clAsset == null) {
        break missingId;
      }

      id = R.id.clContinuousListenBenefit;
      ShapeConstraintLayout clContinuousListenBenefit = ViewBindings.findChildViewById(rootView, id);
      if (clContinuousListenBenefit == null) {
        break missingId;
      }

      // clDrinkWaterTask, like clListenEarn, clNewComer, clTopHeader, guidelineAssetCenter and
      // several other IDs checked below, has no public field. It is still required, and bind fails
      // if it is missing.
      id = R.id.clDrinkWaterTask;
      ShapeConstraintLayout clDrinkWaterTask = ViewBindings.findChildViewById(rootView, id);
      if (clDrinkWaterTask == null) {
        break missingId;
      }

      id = R.id.clGoToEarn;
      ConstraintLayout clGoToEarn = ViewBindings.findChildViewById(rootView, id);
      if (clGoToEarn == null) {
        break missingId;
      }

      // Another included sub-layout. It follows the same pattern as ad_container: find as View,
      // break if null, then wrap in LayoutListenCashWithdrawBinding.
      id = R.id.clListenCashWithdraw;
      View clListenCashWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (clListenCashWithdraw == null) {
        break missingId;
      }
      LayoutListenCashWithdrawBinding binding_clListenCashWithdraw = LayoutListenCashWithdrawBinding.bind(clListenCashWithdraw);

      id = R.id.clListenEarn;
      ShapeConstraintLayout clListenEarn = ViewBindings.findChildViewById(rootView, id);
      if (clListenEarn == null) {
        break missingId;
      }

      id = R.id.clNewComer;
      ConstraintLayout clNewComer = ViewBindings.findChildViewById(rootView, id);
      if (clNewComer == null) {
        break missingId;
      }

      id = R.id.clNewComerBottom;
      ShapeConstraintLayout clNewComerBottom = ViewBindings.findChildViewById(rootView, id);
      if (clNewComerBottom == null) {
        break missingId;
      }

      // Found as a plain View and then wrapped in LayoutNewComerWithdrawBinding at the next step.
      // The field clNewComerWithdraw therefore holds the wrapper, not this view.
      id = R.id.clNewComerWithdraw;
      View clNewComerWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (clNewComerWithdraw == null) {
        break missingId;
      }
      LayoutNewComerWithdrawBinding binding_clNewComerWithdraw = LayoutNewComerWithdrawBinding.bind(clNewComerWithdraw);

      id = R.id.clProgress;
      ShapeConstraintLayout clProgress = ViewBindings.findChildViewById(rootView, id);
      if (clProgress == null) {
        break missingId;
      }

      id = R.id.clSignInReminder;
      ShapeConstraintLayout clSignInReminder = ViewBindings.findChildViewById(rootView, id);
      if (clSignInReminder == null) {
        break missingId;
      }

      id = R.id.clTopHeader;
      ConstraintLayout clTopHeader = ViewBindings.findChildViewById(rootView, id);
      if (clTopHeader == null) {
        break missingId;
      }

      id = R.id.clTopInfo;
      ConstraintLayout clTopInfo = ViewBindings.findChildViewById(rootView, id);
      if (clTopInfo == null) {
        break missingId;
      }

      id = R.id.floatEarnCoin1;
      ConstraintLayout floatEarnCoin1 = ViewBindings.findChildViewById(rootView, id);
      if (floatEarnCoin1 == null) {
        break missingId;
      }

      id = R.id.floatEarnCoin2;
      ConstraintLayout floatEarnCoin2 = ViewBindings.findChildViewById(rootView, id);
      if (floatEarnCoin2 == null) {
        break missingId;
      }

      // A Guideline is a ConstraintLayout helper element. It is still looked up and null-checked
      // like any visible view, so removing it from the layout makes bind throw.
      id = R.id.guidelineAssetCenter;
      Guideline guidelineAssetCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineAssetCenter == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ivCoinIcon;
      ImageView ivCoinIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCoinIcon == null) {
        break missingId;
      }

      id = R.id.ivDrinkWaterCoin;
      ImageView ivDrinkWaterCoin = ViewBindings.findChildViewById(rootView, id);
      if (ivDrinkWaterCoin == null) {
        break missingId;
      }

      id = R.id.ivFloat1;
      ImageView ivFloat1 = ViewBindings.findChildViewById(rootView, id);
      if (ivFloat1 == null) {
        break missingId;
      }

      id = R.id.ivFloat2;
      ImageView ivFloat2 = ViewBindings.findChildViewById(rootView, id);
      if (ivFloat2 == null) {
        break missingId;
      }

      id = R.id.ivGoToEarn;
      ImageView ivGoToEarn = ViewBindings.findChildViewById(rootView, id);
      if (ivGoToEarn == null) {
        break missingId;
      }

      // The three avatar lookups run in numeric order. If avatar 2 is missing, the error names
      // ivWithdrawalAvatar2 even when avatar 3 is also absent.
      id = R.id.ivWithdrawalAvatar1;
      ShapeImageView ivWithdrawalAvatar1 = ViewBindings.findChildViewById(rootView, id);
      if (ivWithdrawalAvatar1 == null) {
        break missingId;
      }

      id = R.id.ivWithdrawalAvatar2;
      ShapeImageView ivWithdrawalAvatar2 = ViewBindings.findChildViewById(rootView, id);
      if (ivWithdrawalAvatar2 == null) {
        break missingId;
      }

      id = R.id.ivWithdrawalAvatar3;
      ShapeImageView ivWithdrawalAvatar3 = ViewBindings.findChildViewById(rootView, id);
      if (ivWithdrawalAvatar3 == null) {
        break missingId;
      }

      id = R.id.ivWithdrawalPay;
      ImageView ivWithdrawalPay = ViewBindings.findChildViewById(rootView, id);
      if (ivWithdrawalPay == null) {
        break missingId;
      }

      id = R.id.llCashUserInfo;
      ConstraintLayout llCashUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (llCashUserInfo == null) {
        break missingId;
      }

      // Five consecutive lookups bind line sub-layouts of the same binding type. Each is wrapped
      // separately, so five independent LayoutTransparentLineBinding objects are created even
      // though only two are kept as fields.
      id = R.id.llLine;
      View llLine = ViewBindings.findChildViewById(rootView, id);
      if (llLine == null) {
        break missingId;
      }
      LayoutTransparentLineBinding binding_llLine = LayoutTransparentLineBinding.bind(llLine);

      id = R.id.llLineAfterListenCash;
      View llLineAfterListenCash = ViewBindings.findChildViewById(rootView, id);
      if (llLineAfterListenCash == null) {
        break missingId;
      }
      LayoutTransparentLineBinding binding_llLineAfterListenCash = LayoutTransparentLineBinding.bind(llLineAfterListenCash);

      id = R.id.llLineListenCash;
      View llLineListenCash = ViewBindings.findChildViewById(rootView, id);
      if (llLineListenCash == null) {
        break missingId;
      }
      LayoutTransparentLineBinding binding_llLineListenCash = LayoutTransparentLineBinding.bind(llLineListenCash);

      id = R.id.llLineThree;
      View llLineThree = ViewBindings.findChildViewById(rootView, id);
      if (llLineThree == null) {
        break missingId;
      }
      LayoutTransparentLineBinding binding_llLineThree = LayoutTransparentLineBinding.bind(llLineThree);

      id = R.id.llLineTwo;
      View llLineTwo = ViewBindings.findChildViewById(rootView, id);
      if (llLineTwo == null) {
        break missingId;
      }
      LayoutTransparentLineBinding binding_llLineTwo = LayoutTransparentLineBinding.bind(llLineTwo);

      // The ID here is written in snake_case while most others in this method are camelCase. The
      // local and field use llNewComer, so both spellings must be kept in step when the ID is
      // renamed.
      id = R.id.ll_new_comer;
      LinearLayout llNewComer = ViewBindings.findChildViewById(rootView, id);
      if (llNewComer == null) {
        break missingId;
      }

      id = R.id.llWithdrawalAvatars;
      LinearLayout llWithdrawalAvatars = ViewBindings.findChildViewById(rootView, id);
      if (llWithdrawalAvatars == null) {
        break missingId;
      }

      id = R.id.progressIcon;
      ImageView progressIcon = ViewBindings.findChildViewById(rootView, id);
      if (progressIcon == null) {
        break missingId;
      }

      // Typed as the lib_base EarnProgressBarView. If the layout declares a different class under
      // this ID, the typed assignment fails at this point.
      id = R.id.progressView;
      EarnProgressBarView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.rvContinuousListenProgress;
      RecyclerView rvContinuousListenProgress = ViewBindings.findChildViewById(rootView, id);
      if (rvContinuousListenProgress == null) {
        break missingId;
      }

      id = R.id.rvRewardList;
      RecyclerView rvRewardList = ViewBindings.findChildViewById(rootView, id);
      if (rvRewardList == null) {
        break missingId;
      }

      id = R.id.sclVideoTask;
      ShapeConstraintLayout sclVideoTask = ViewBindings.findChildViewById(rootView, id);
      if (sclVideoTask == null) {
        break missingId;
      }

      id = R.id.svContent;
      ClickableScrollView svContent = ViewBindings.findChildViewById(rootView, id);
      if (svContent == null) {
        break missingId;
      }

      id = R.id.tvAssetWithdraw;
      ShapeTextView tvAssetWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (tvAssetWithdraw == null) {
        break missingId;
      }

      id = R.id.tvCashAmountTop;
      TextView tvCashAmountTop = ViewBindings.findChildViewById(rootView, id);
      if (tvCashAmountTop == null) {
        break missingId;
      }

      // Typed as RollingNumberTextView. A plain TextView under R.id.tvCashCount would pass the
      // null check but then fail the typed assignment, with a ClassCastException rather than the
      // missing-view error.
      id = R.id.tvCashCount;
      RollingNumberTextView tvCashCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCashCount == null) {
        break missingId;
      }

      id = R.id.tvCashTitle;
      TextView tvCashTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCashTitle == null) {
        break missingId;
      }

      id = R.id.tvCoinAmountTop;
      TextView tvCoinAmountTop = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinAmountTop == null) {
        break missingId;
      }

      id = R.id.tvCoinCount;
      TextView tvCoinCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinCount == null) {
        break missingId;
      }

      id = R.id.tvCoinTitle;
      TextView tvCoinTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinTitle == null) {
        break missingId;
      }

      id = R.id.tvContinuousListenCoinCount;
      TextView tvContinuousListenCoinCount = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuousListenCoinCount == null) {
        break missingId;
      }

      id = R.id.tvContinuousListenDesc;
      TextView tvContinuousListenDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuousListenDesc == null) {
        break missingId;
      }

      id = R.id.tvContinuousListenTitle;
      TextView tvContinuousListenTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvContinuousListenTitle == null) {
        break missingId;
      }

      id = R.id.tvDateTag;
      ShapeTextView tvDateTag = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTag == null) {
        break missingId;
      }

      id = R.id.tvDrinkWaterCoinCount;
      TextView tvDrinkWaterCoinCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkWaterCoinCount == null) {
        break missingId;
      }

      id = R.id.tvDrinkWaterDesc;
      TextView tvDrinkWaterDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkWaterDesc == null) {
        break missingId;
      }

      id = R.id.tvDrinkWaterTip;
      ShapeTextView tvDrinkWaterTip = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkWaterTip == null) {
        break missingId;
      }

      id = R.id.tvDrinkWaterTitle;
      TextView tvDrinkWaterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDrinkWaterTitle == null) {
        break missingId;
      }

      id = R.id.tvEarnDesc;
      TextView tvEarnDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEarnDesc == null) {
        break missingId;
      }

      id = R.id.tvEarnExtDesc;
      TextView tvEarnExtDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEarnExtDesc == null) {
        break missingId;
      }

      id = R.id.tvEarnExtProgress;
      TextView tvEarnExtProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvEarnExtProgress == null) {
        break missingId;
      }

      id = R.id.tvEarnExtTitle;
      TextView tvEarnExtTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEarnExtTitle == null) {
        break missingId;
      }

      id = R.id.tvEarnTitle;
      TextView tvEarnTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEarnTitle == null) {
        break missingId;
      }

      id = R.id.tvExchangeCash;
      ShapeTextView tvExchangeCash = ViewBindings.findChildViewById(rootView, id);
      if (tvExchangeCash == null) {
        break missingId;
      }

      id = R.id.tvExtToEarn;
      ShapeTextView tvExtToEarn = ViewBindings.findChildViewById(rootView, id);
      if (tvExtToEarn == null) {
        break missingId;
      }

      id = R.id.tvFloatCount1;
      TextView tvFloatCount1 = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatCount1 == null) {
        break missingId;
      }

      id = R.id.tvFloatCount2;
      TextView tvFloatCount2 = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatCount2 == null) {
        break missingId;
      }

      id = R.id.tvGoListen;
      ShapeTextView tvGoListen = ViewBindings.findChildViewById(rootView, id);
      if (tvGoListen == null) {
        break missingId;
      }

      id = R.id.tvGoListenBtn;
      ShapeTextView tvGoListenBtn = ViewBindings.findChildViewById(rootView, id);
      if (tvGoListenBtn == null) {
        break missingId;
      }

      id = R.id.tvGoWithdraw;
      ShapeTextView tvGoWithdraw = ViewBindings.findChildViewById(rootView, id);
      if (tvGoWithdraw == null) {
        break missingId;
      }

      id = R.id.tvHighestCoin;
      TextView tvHighestCoin = ViewBindings.findChildViewById(rootView, id);
      if (tvHighestCoin == null) {
        break missingId;
      }

      id = R.id.tvLook;
      ShapeTextView tvLook = ViewBindings.findChildViewById(rootView, id);
      if (tvLook == null) {
        break missingId;
      }

      // The new-comer text IDs below use snake_case resource names (tv_new_comer_content,
      // tv_new_comer_face and so on), each mapped to a camelCase local of the matching type.
      id = R.id.tv_new_comer_content;
      TextView tvNewComerContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerContent == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_face;
      TextView tvNewComerFace = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerFace == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_face_content;
      TextView tvNewComerFaceContent = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerFaceContent == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_face_time;
      ShapeTextView tvNewComerFaceTime = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerFaceTime == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_face_title;
      TextView tvNewComerFaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerFaceTitle == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_look;
      ShapeTextView tvNewComerLook = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerLook == null) {
        break missingId;
      }

      id = R.id.tv_new_comer_title;
      ShapeTextView tvNewComerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNewComerTitle == null) {
        break missingId;
      }

      id = R.id.tvSignInReminderDesc;
      TextView tvSignInReminderDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInReminderDesc == null) {
        break missingId;
      }

      id = R.id.tvSignInReminderTitle;
      TextView tvSignInReminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSignInReminderTitle == null) {
        break missingId;
      }

      id = R.id.tvVideoEarnDesc;
      TextView tvVideoEarnDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoEarnDesc == null) {
        break missingId;
      }

      id = R.id.tvVideoEarnTitle;
      TextView tvVideoEarnTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoEarnTitle == null) {
        break missingId;
      }

      id = R.id.tvWithdrawalStatisticsLine1;
      TextView tvWithdrawalStatisticsLine1 = ViewBindings.findChildViewById(rootView, id);
      if (tvWithdrawalStatisticsLine1 == null) {
        break missingId;
      }

      id = R.id.tvWithdrawalStatisticsLine2;
      TextView tvWithdrawalStatisticsLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tvWithdrawalStatisticsLine2 == null) {
        break missingId;
      }

      id = R.id.vLine;
      View vLine = ViewBindings.findChildViewById(rootView, id);
      if (vLine == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the constructor call means every ID above resolved to a
      // non-null view of its declared type.
      id = R.id.v_new_comer_line;
      View vNewComerLine = ViewBindings.findChildViewById(rootView, id);
      if (vNewComerLine == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout happens only after all lookups succeed. A root of
      // another class passes every child check and then fails here with ClassCastException.
      // Wrapped sub-layouts go in as their binding objects, and the arguments follow the
      // constructor's parameter order.
      return new FragmentCashBinding((ConstraintLayout) rootView, binding_adContainer, btnDrinkWater,
          btnSignInReminder, clAsset, clContinuousListenBenefit, clDrinkWaterTask, clGoToEarn,
          binding_clListenCashWithdraw, clListenEarn, clNewComer, clNewComerBottom,
          binding_clNewComerWithdraw, clProgress, clSignInReminder, clTopHeader, clTopInfo,
          floatEarnCoin1, floatEarnCoin2, guidelineAssetCenter, ivBg, ivCoinIcon, ivDrinkWaterCoin,
          ivFloat1, ivFloat2, ivGoToEarn, ivWithdrawalAvatar1, ivWithdrawalAvatar2,
          ivWithdrawalAvatar3, ivWithdrawalPay, llCashUserInfo, binding_llLine,
          binding_llLineAfterListenCash, binding_llLineListenCash, binding_llLineThree,
          binding_llLineTwo, llNewComer, llWithdrawalAvatars, progressIcon, progressView,
          rvContinuousListenProgress, rvRewardList, sclVideoTask, svContent, tvAssetWithdraw,
          tvCashAmountTop, tvCashCount, tvCashTitle, tvCoinAmountTop, tvCoinCount, tvCoinTitle,
          tvContinuousListenCoinCount, tvContinuousListenDesc, tvContinuousListenTitle, tvDateTag,
          tvDrinkWaterCoinCount, tvDrinkWaterDesc, tvDrinkWaterTip, tvDrinkWaterTitle, tvEarnDesc,
          tvEarnExtDesc, tvEarnExtProgress, tvEarnExtTitle, tvEarnTitle, tvExchangeCash,
          tvExtToEarn, tvFloatCount1, tvFloatCount2, tvGoListen, tvGoListenBtn, tvGoWithdraw,
          tvHighestCoin, tvLook, tvNewComerContent, tvNewComerFace, tvNewComerFaceContent,
          tvNewComerFaceTime, tvNewComerFaceTitle, tvNewComerLook, tvNewComerTitle,
          tvSignInReminderDesc, tvSignInReminderTitle, tvVideoEarnDesc, tvVideoEarnTitle,
          tvWithdrawalStatisticsLine1, tvWithdrawalStatisticsLine2, vLine, vNewComerLine);
    }
    // Reached only through a break, so id holds the first ID whose lookup failed. For example, if
    // clAsset is absent, lookups stop after id is set to R.id.clAsset, and the message names
    // clAsset even if later views are also missing. getResourceName gives the full package:id/name
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException carrying the resource name, rather than
    // as a null field later. This way a layout that lacks a view fails at bind time, not at first
    // use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
