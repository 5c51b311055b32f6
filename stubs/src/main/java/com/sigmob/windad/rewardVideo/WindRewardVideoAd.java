// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.windad.rewardVideo.WindRewardVideoAd (called by name from the app's dispatchers).
package com.sigmob.windad.rewardVideo;

import com.sigmob.sdk.videoAd.l;

public class WindRewardVideoAd {
    public static void i(l controller, WindRewardInfo rewardInfo, WindRewardVideoAd ad, String value) {}
}
