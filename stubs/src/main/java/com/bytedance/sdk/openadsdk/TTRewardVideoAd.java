// Stand-in for the Pangle/CSJ (GroMore) reward video ad: showing it plays at once and reports show, reward and close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TTRewardVideoAd {
    private final MediationBaseManager mediationManager;
    private volatile RewardAdInteractionListener listener;
    private volatile boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        mediationManager = new MediationBaseManager(new MediationAdEcpmInfo(slot.codeId), () -> !shown);
    }

    public Map<String, Object> getMediaExtraInfo() { return new HashMap<>(); }

    public MediationBaseManager getMediationManager() { return mediationManager; }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    public void showRewardVideoAd(Activity activity) { showRewardVideoAd(activity, null, null); }

    /**
     * Fires show, complete, reward and close in one main-looper task and ignores the activity,
     * unlike the SDK, which plays the video in its own screen and reports each step as it happens.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (shown) return;
        shown = true;
        TTAdNative.post(() -> {
            RewardAdInteractionListener l = listener;
            if (l == null) return;
            l.onAdShow();
            l.onVideoComplete();
            l.onRewardVerify(true, 0, "", 0, "");
            Bundle extra = new Bundle();
            extra.putString("transId", UUID.randomUUID().toString());
            l.onRewardArrived(true, 0, extra);
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);
        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
        void onSkippedVideo();
    }
}
