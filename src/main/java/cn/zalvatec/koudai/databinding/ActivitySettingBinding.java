/*
 * Wraps the inflated settings screen so its views are reached through typed final fields instead
 * of repeated lookups. Callers either call inflate, which builds the tree from
 * R.layout.activity_setting and hands it to bind, or call bind directly on a tree they already
 * have. bind resolves every required id beneath the root in a fixed order and builds the instance
 * only when all seventeen are found. The first absent id aborts with an exception naming it. The
 * instance holds no other state, and getRoot returns the same root given to bind.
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

import cn.veldelor.lib_base.views.shape.view.ShapeButton;
import cn.zalvatec.koudai.R;

import com.hjq.bar.TitleBar;

/**
 * Binds R.layout.activity_setting (the settings page).
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the view it is given to LinearLayout, so a root of any other
   * type fails with a ClassCastException before the constructor runs.
   */
  @NonNull public final LinearLayout rootView;

  @NonNull public final TitleBar titleBar;
  /**
   * The rows are held as plain LinearLayouts; click handling and any lookup inside them are left
   * to the caller.
   */
  @NonNull public final LinearLayout itemTeenMode;
  @NonNull public final LinearLayout itemFeedback;
  @NonNull public final LinearLayout itemPushSettings;
  @NonNull public final LinearLayout itemClearCache;
  @NonNull public final LinearLayout itemCheckUpdate;
  @NonNull public final LinearLayout itemUserAgreement;
  @NonNull public final LinearLayout itemPrivacyPolicy;
  @NonNull public final LinearLayout itemContactUs;
  @NonNull public final LinearLayout itemAboutUs;
  @NonNull public final LinearLayout itemSwitchEnvironment;
  @NonNull public final LinearLayout itemTestLogin;
  @NonNull public final LinearLayout itemCancelAccount;
  @NonNull public final TextView tvCacheSize;
  @NonNull public final TextView tvVersion;
  @NonNull public final TextView tvEnvironment;
  @NonNull public final ShapeButton btnLogout;
  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling it.
   */
  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull TitleBar titleBar, @NonNull LinearLayout itemTeenMode, @NonNull LinearLayout itemFeedback, @NonNull LinearLayout itemPushSettings, @NonNull LinearLayout itemClearCache, @NonNull LinearLayout itemCheckUpdate, @NonNull LinearLayout itemUserAgreement, @NonNull LinearLayout itemPrivacyPolicy, @NonNull LinearLayout itemContactUs, @NonNull LinearLayout itemAboutUs, @NonNull LinearLayout itemSwitchEnvironment, @NonNull LinearLayout itemTestLogin, @NonNull LinearLayout itemCancelAccount, @NonNull TextView tvCacheSize, @NonNull TextView tvVersion, @NonNull TextView tvEnvironment, @NonNull ShapeButton btnLogout) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.itemTeenMode = itemTeenMode;
    this.itemFeedback = itemFeedback;
    this.itemPushSettings = itemPushSettings;
    this.itemClearCache = itemClearCache;
    this.itemCheckUpdate = itemCheckUpdate;
    this.itemUserAgreement = itemUserAgreement;
    this.itemPrivacyPolicy = itemPrivacyPolicy;
    this.itemContactUs = itemContactUs;
    this.itemAboutUs = itemAboutUs;
    this.itemSwitchEnvironment = itemSwitchEnvironment;
    this.itemTestLogin = itemTestLogin;
    this.itemCancelAccount = itemCancelAccount;
    this.tvCacheSize = tvCacheSize;
    this.tvVersion = tvVersion;
    this.tvEnvironment = tvEnvironment;
    this.btnLogout = btnLogout;
  }

  /**
   * Returns the exact view passed to bind, typed as View as the ViewBinding interface requires.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true and a null parent, the addView
   * call throws a NullPointerException.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params for the root without adding it, so the attach
    // step below happens at most once.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to the id just tried,
    // skipping the return and falling through to the throw.
    missingId: {
      // Lookups run top to bottom, so only the first absent view is reported; for example, if
      // itemClearCache is absent, id equals R.id.itemClearCache at the break and the later ids are
      // never checked.
      id = R.id.titleBar; TitleBar titleBar = ViewBindings.findChildViewById(rootView, id); if (titleBar == null) break missingId;
      id = R.id.itemTeenMode; LinearLayout itemTeenMode = ViewBindings.findChildViewById(rootView, id); if (itemTeenMode == null) break missingId;
      id = R.id.itemFeedback; LinearLayout itemFeedback = ViewBindings.findChildViewById(rootView, id); if (itemFeedback == null) break missingId;
      id = R.id.itemPushSettings; LinearLayout itemPushSettings = ViewBindings.findChildViewById(rootView, id); if (itemPushSettings == null) break missingId;
      id = R.id.itemClearCache; LinearLayout itemClearCache = ViewBindings.findChildViewById(rootView, id); if (itemClearCache == null) break missingId;
      id = R.id.itemCheckUpdate; LinearLayout itemCheckUpdate = ViewBindings.findChildViewById(rootView, id); if (itemCheckUpdate == null) break missingId;
      id = R.id.itemUserAgreement; LinearLayout itemUserAgreement = ViewBindings.findChildViewById(rootView, id); if (itemUserAgreement == null) break missingId;
      id = R.id.itemPrivacyPolicy; LinearLayout itemPrivacyPolicy = ViewBindings.findChildViewById(rootView, id); if (itemPrivacyPolicy == null) break missingId;
      id = R.id.itemContactUs; LinearLayout itemContactUs = ViewBindings.findChildViewById(rootView, id); if (itemContactUs == null) break missingId;
      id = R.id.itemAboutUs; LinearLayout itemAboutUs = ViewBindings.findChildViewById(rootView, id); if (itemAboutUs == null) break missingId;
      id = R.id.itemSwitchEnvironment; LinearLayout itemSwitchEnvironment = ViewBindings.findChildViewById(rootView, id); if (itemSwitchEnvironment == null) break missingId;
      id = R.id.itemTestLogin; LinearLayout itemTestLogin = ViewBindings.findChildViewById(rootView, id); if (itemTestLogin == null) break missingId;
      id = R.id.itemCancelAccount; LinearLayout itemCancelAccount = ViewBindings.findChildViewById(rootView, id); if (itemCancelAccount == null) break missingId;
      id = R.id.tvCacheSize; TextView tvCacheSize = ViewBindings.findChildViewById(rootView, id); if (tvCacheSize == null) break missingId;
      id = R.id.tvVersion; TextView tvVersion = ViewBindings.findChildViewById(rootView, id); if (tvVersion == null) break missingId;
      id = R.id.tvEnvironment; TextView tvEnvironment = ViewBindings.findChildViewById(rootView, id); if (tvEnvironment == null) break missingId;
      id = R.id.btnLogout; ShapeButton btnLogout = ViewBindings.findChildViewById(rootView, id); if (btnLogout == null) break missingId;
      return new ActivitySettingBinding((LinearLayout) rootView, titleBar, itemTeenMode, itemFeedback, itemPushSettings, itemClearCache, itemCheckUpdate, itemUserAgreement, itemPrivacyPolicy, itemContactUs, itemAboutUs, itemSwitchEnvironment, itemTestLogin, itemCancelAccount, tvCacheSize, tvVersion, tvEnvironment, btnLogout);
    }
    // Turns the numeric id into its resource name so the message names the view rather than a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
