// Stand-in for the Pangle/CSJ SDK's internal TTDelegateActivity: its obfuscated static launchers open the web page or the popups.
package com.bytedance.sdk.openadsdk.core.activity.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evdador.model.MaterialMeta;
import com.evdador.popup.PopupHelper;
import com.evdador.popup.PopupManager;

/**
 * Unlike the SDK's own class of this name, which is an Activity, this stub is a plain class that
 * cannot be instantiated or started; its static methods act directly on the context they are
 * given.
 */
public final class TTDelegateActivity {
    private TTDelegateActivity() {}

    /** Web page. */
    public static void f(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /** Function description popup. */
    public static void s(Context context, String adId, String appManageModel) {
        PopupHelper.ask(context, PopupHelper.listener(adId));
    }

    /** Permission popup. */
    public static void v(Context context, String adId, String appManageModel) {
        PopupHelper.ask(context, PopupHelper.listener(adId));
    }

    /** Privacy popup. */
    public static void tc(Context context, String adId, String appManageModel) {
        PopupHelper.ask(context, PopupManager.listener(adId));
    }

    /** Registration popup. */
    public static void v(Context context, String adId, String appManageModel, MaterialMeta materialMeta) {
        PopupHelper.ask(context, PopupManager.listener(adId));
    }

    /** Dislike dialog. */
    public static void v(Context context, MaterialMeta materialMeta) {
        PopupHelper.ask(context, null);
    }
}
