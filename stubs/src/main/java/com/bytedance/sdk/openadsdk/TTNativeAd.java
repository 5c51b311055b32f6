// Stand-in for the Pangle/CSJ ad SDK's TTNativeAd: a self-rendered app-download ad without creative content.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TTNativeAd {
    TTNativeAd() {}

    public int getInteractionType() { return TTAdConstant.INTERACTION_TYPE_DOWNLOAD; }

    public String getTitle() { return null; }

    public String getDescription() { return null; }

    public String getSource() { return null; }

    public int getAppScore() { return 0; }

    public TTImage getIcon() { return null; }

    /** The stand-in has no app to download, so there is no download to control. */
    public DownloadStatusController getDownloadStatusController() { return null; }

    public void setDownloadListener(TTAppDownloadListener listener) { TTAdNative.post(listener::onIdle); }

    /** Reports the show; the views keep the click listeners the app gave them. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        TTAdNative.post(() -> listener.onAdShow(this));
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);
        void onAdCreativeClick(View view, TTNativeAd ad);
        void onAdShow(TTNativeAd ad);
    }
}
