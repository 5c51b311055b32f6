// Stand-in for the TopOn/Taku ad SDK's ATAdInfo: the stand-in ad has its placement, ids and show extra, no network or price.
package com.anythink.core.api;

import java.util.UUID;

public class ATAdInfo {
    private final String placementId, requestId, showCustomExt;
    private final String showId = UUID.randomUUID().toString();

    public ATAdInfo(String placementId, String requestId, String showCustomExt) {
        this.placementId = placementId;
        this.requestId = requestId;
        this.showCustomExt = showCustomExt;
    }

    public String getPlacementId() { return placementId; }
    public String getRequestId() { return requestId; }
    public String getShowId() { return showId; }
    public String getShowCustomExt() { return showCustomExt; }
    /**
     * These getters return fixed null or zero, whereas the real SDK reports the serving network,
     * ad source and price of the shown ad.
     */
    public String getNetworkName() { return null; }
    public String getAdsourceId() { return null; }
    public Double getPublisherRevenue() { return 0.0; }
    public double getEcpm(int currency) { return 0.0; }
    public String getRmbEncEcpmInfo() { return null; }
    public Integer getSecretId() { return null; }

    @Override
    public String toString() { return "ATAdInfo{placementId=" + placementId + ", showId=" + showId + "}"; }
}
