// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.videoAd.l (called by name from the app's dispatchers).
package com.sigmob.sdk.videoAd;

public class l {}
