// Stand-in for the TopOn/Taku banner view: a plain empty frame that loads and shows at once.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ATBannerView extends FrameLayout {
    private final Map<String, Object> localExtra = new HashMap<>();
    private String placementId, scenario;
    private volatile ATBannerListener listener;
    private volatile boolean destroyed;

    public ATBannerView(Context context) { super(context); }

    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public void setLocalExtra(Map<String, Object> extra) { localExtra.putAll(extra); }

    public void setScenario(String scenario) { this.scenario = scenario; }

    public void setBannerAdListener(ATBannerListener listener) { this.listener = listener; }

    /**
     * Every load here succeeds and shows at once, and the failure and auto-refresh callbacks are
     * never called, while the real banner view can fire them.
     */
    public void loadAd() {
        ATAdInfo info = new ATAdInfo(placementId, UUID.randomUUID().toString(), null);
        new Handler(Looper.getMainLooper()).post(() -> {
            ATBannerListener l = listener;
            if (destroyed || l == null) return;
            l.onBannerLoaded();
            l.onBannerShow(info);
        });
    }

    public void destroy() { destroyed = true; listener = null; }
}
