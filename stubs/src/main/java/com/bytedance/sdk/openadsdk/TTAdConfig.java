// Stand-in for the Pangle/CSJ ad SDK's TTAdConfig: the app id given to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;

    public String getAppId() { return appId; }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }

        public TTAdConfig build() { return config; }
    }
}
