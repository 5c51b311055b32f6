// Stand-in for the Pangle/CSJ ad SDK's AdSlot: what one ad request asks for.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    String codeId, userId, mediaExtra;
    int imageWidth, imageHeight, orientation, adCount = 1, nativeAdType;
    float expressWidth, expressHeight;
    TTAdLoadType loadType = TTAdLoadType.LOAD;
    MediationAdSlot mediationAdSlot;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String v) { slot.codeId = v; return this; }
        public Builder setUserID(String v) { slot.userId = v; return this; }
        public Builder setMediaExtra(String v) { slot.mediaExtra = v; return this; }
        public Builder setImageAcceptedSize(int w, int h) { slot.imageWidth = w; slot.imageHeight = h; return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { slot.expressWidth = w; slot.expressHeight = h; return this; }
        public Builder setOrientation(int v) { slot.orientation = v; return this; }
        public Builder setAdCount(int v) { slot.adCount = v; return this; }
        public Builder setNativeAdType(int v) { slot.nativeAdType = v; return this; }
        public Builder setAdLoadType(TTAdLoadType v) { slot.loadType = v; return this; }
        public Builder setMediationAdSlot(MediationAdSlot v) { slot.mediationAdSlot = v; return this; }
        public AdSlot build() { return slot; }
    }
}
