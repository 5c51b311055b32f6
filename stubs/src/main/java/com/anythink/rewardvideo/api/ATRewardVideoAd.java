// Stand-in for the TopOn/Taku reward video ad: it loads at once and, shown, plays at once and reports show, reward and close.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdRevenueListener;
import com.anythink.core.api.ATShowConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATRewardVideoAd {
    private final String placementId;
    private final Map<String, Object> localExtra = new HashMap<>();
    private volatile ATRewardVideoListener listener;
    private volatile ATAdRevenueListener revenueListener;
    private volatile String requestId;
    private volatile boolean shown;

    public ATRewardVideoAd(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(ATRewardVideoListener listener) { this.listener = listener; }

    public void setAdRevenueListener(ATAdRevenueListener listener) { revenueListener = listener; }

    public void setLocalExtra(Map<String, Object> extra) { localExtra.putAll(extra); }

    /**
     * Here every load succeeds after one main-thread post, while a real reward video ad can fail
     * to load and report that to its listener.
     */
    public void load() {
        shown = false;
        String id = UUID.randomUUID().toString();
        post(() -> {
            requestId = id;
            ATRewardVideoListener l = listener;
            if (l != null) l.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() { return requestId != null && !shown; }

    public void show(Activity activity, ATShowConfig config) {
        if (!isAdReady()) return;
        shown = true;
        ATAdInfo info = new ATAdInfo(placementId, requestId, config == null ? null : config.getShowCustomExt());
        // Start, revenue, end, reward and close all come in this one post, with no video played,
        // while in the real SDK these callbacks follow the actual playback over time.
        post(() -> {
            ATRewardVideoListener l = listener;
            ATAdRevenueListener r = revenueListener;
            if (l != null) l.onRewardedVideoAdPlayStart(info);
            if (r != null) r.onAdRevenuePaid(info);
            if (l == null) return;
            l.onRewardedVideoAdPlayEnd(info);
            l.onReward(info);
            l.onRewardedVideoAdClosed(info);
        });
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
