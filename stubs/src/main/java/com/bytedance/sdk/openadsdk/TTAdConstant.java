// Stand-in for the Pangle/CSJ ad SDK's TTAdConstant (the constants the app reads).
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {}

    public enum RitScenes { CUSTOMIZE_SCENES }
}
