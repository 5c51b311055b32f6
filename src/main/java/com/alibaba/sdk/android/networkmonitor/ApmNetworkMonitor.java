// Stands for the network monitor product: configures MonitorConfig from the APM services.
package com.alibaba.sdk.android.networkmonitor;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

/**
 * Has no state; create configures the shared MonitorConfig and returns a new marker instance.
 */
public final class ApmNetworkMonitor {
    private ApmNetworkMonitor() {
    }

    public static ApmNetworkMonitor create(ApmSession session, SettingProvider settings, Reporter reporter,
                                           ApmOptions options, StartupTime startupTime,
                                           CustomKeyValueProvider customKeys, PrivacySwitchProvider privacy,
                                           ExecutorService executor, Logger logger) {
        // Configures the process-wide MonitorConfig singleton with the application from options;
        // each call to create runs init again on that same instance.
        MonitorConfig.getInstance().init(options.getApplication(), settings, reporter, session, startupTime, privacy);
        // Logged only after init has returned without throwing.
        logger.i("network monitor configured");
        return new ApmNetworkMonitor();
    }
}
