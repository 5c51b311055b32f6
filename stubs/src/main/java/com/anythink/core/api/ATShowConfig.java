// Stand-in for the TopOn/Taku ad SDK's ATShowConfig.
package com.anythink.core.api;

public class ATShowConfig {
    private String scenarioId, showCustomExt;

    public String getScenarioId() { return scenarioId; }
    public String getShowCustomExt() { return showCustomExt; }

    public static class Builder {
        private final ATShowConfig config = new ATShowConfig();

        public Builder scenarioId(String v) { config.scenarioId = v; return this; }
        public Builder showCustomExt(String v) { config.showCustomExt = v; return this; }
        public ATShowConfig build() { return config; }
    }
}
