// Stand-in for the Pangle/CSJ ad SDK's TTFeedAd (a feed ad is a native ad).
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd() {}
}
