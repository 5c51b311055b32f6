// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.windad.rewardVideo.WindRewardInfo (called by name from the app's dispatchers).
package com.sigmob.windad.rewardVideo;

public class WindRewardInfo {}
