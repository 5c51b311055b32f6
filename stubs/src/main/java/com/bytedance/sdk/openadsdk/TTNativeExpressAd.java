// Stand-in for the Pangle/CSJ (GroMore) express banner ad: render() succeeds at once with a plain view.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.HashMap;
import java.util.Map;

public class TTNativeExpressAd {
    private final AdSlot slot;
    private final View view;
    private final MediationBaseManager mediationManager;
    private volatile ExpressAdInteractionListener listener;
    private volatile boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new View(context);
        mediationManager = new MediationBaseManager(new MediationAdEcpmInfo(slot.codeId), () -> !destroyed);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) { this.listener = listener; }

    /** The stand-in offers no dislike choices, so the callback is never called. */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {}

    /**
     * Never calls onRenderFail or onAdClicked and renders a blank view, unlike the SDK, which
     * renders the ad content and can report a render failure.
     */
    public void render() {
        TTAdNative.post(() -> {
            ExpressAdInteractionListener l = listener;
            if (destroyed || l == null) return;
            l.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            l.onAdShow(view, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
        });
    }

    public View getExpressAdView() { return view; }

    public Map<String, Object> getMediaExtraInfo() { return new HashMap<>(); }

    public MediationBaseManager getMediationManager() { return mediationManager; }

    public void destroy() { destroyed = true; listener = null; }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
