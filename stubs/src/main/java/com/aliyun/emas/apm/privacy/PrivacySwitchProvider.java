// Stands for the APM SDK's PrivacySwitchProvider: which device details may be collected.
package com.aliyun.emas.apm.privacy;

public interface PrivacySwitchProvider {
    boolean isCollectDeviceModel();

    boolean isCollectNetworkInfo();

    boolean isCollectOsVersion();

    boolean isCollectScreenResolution();
}
