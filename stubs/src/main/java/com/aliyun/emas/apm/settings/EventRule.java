// Stands for the APM SDK's EventRule: whether an event kind is collected, and at which sample rate.
package com.aliyun.emas.apm.settings;

public class EventRule {
    private boolean enable = true;
    private double sampleRate = 1.0;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }
}
