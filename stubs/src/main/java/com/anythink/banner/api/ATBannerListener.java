// Stand-in for the TopOn/Taku ad SDK's ATBannerListener.
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATBannerListener {
    void onBannerLoaded();
    void onBannerFailed(AdError error);
    void onBannerClicked(ATAdInfo adInfo);
    void onBannerShow(ATAdInfo adInfo);
    void onBannerClose(ATAdInfo adInfo);
    void onBannerAutoRefreshed(ATAdInfo adInfo);
    void onBannerAutoRefreshFail(AdError error);
}
