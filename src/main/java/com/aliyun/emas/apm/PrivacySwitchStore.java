/*
 * Single shared instance that answers which device details may be collected, using one bit mask.
 * The AtomicInteger lets a mask set on one thread be seen by readers on other threads.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;

import java.util.concurrent.atomic.AtomicInteger;

public class PrivacySwitchStore implements PrivacySwitchProvider {

    // 置位的标志位表示停止采集对应的信息
    private final AtomicInteger flags = new AtomicInteger(0);

    public abstract static class InstanceHolder {

        private static final PrivacySwitchStore instance = new PrivacySwitchStore();

        public static PrivacySwitchStore getInstance() {
            return instance;
        }
    }

    public static PrivacySwitchStore getInstance() {
        return InstanceHolder.getInstance();
    }

    private PrivacySwitchStore() {

    }

    /**
     * Replaces the whole mask. The bits are 1 device model, 2 OS version, 4 screen resolution and
     * 8 network info. For example, setFlags(5) stops device model and screen resolution while OS
     * version and network info are still collected, and setFlags(0) enables all four.
     */
    public void setFlags(int flags) {
        this.flags.set(flags);
    }

    @Override
    public boolean isCollectDeviceModel() {
        return (flags.get() & 1) == 0;
    }

    @Override
    public boolean isCollectNetworkInfo() {
        return (flags.get() & 8) == 0;
    }

    @Override
    public boolean isCollectOsVersion() {
        return (flags.get() & 2) == 0;
    }

    @Override
    public boolean isCollectScreenResolution() {
        return (flags.get() & 4) == 0;
    }
}
