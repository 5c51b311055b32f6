/*
 * Builds the performance feature from the shared APM services. create looks up PerformanceOptions
 * among the configured product options and reads its custom-launch-end flag. It then constructs a
 * PerformanceController, which starts its own work in its constructor, and wraps it in a module
 * that only holds that controller.
 */
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmProductOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class PerformanceModule {

    private  PerformanceController controller;

    private PerformanceModule(PerformanceController controller) {
        this.controller = controller;
    }

    public static PerformanceModule create(
            ApmContext context, ApmSession session, SettingProvider settingProvider,
            Reporter reporter, ApmOptions apmOptions, StartupTime startupTime,
            ExecutorService executor,
            Logger logger) {
        // Without a PerformanceOptions entry the result is null and the custom-launch-end flag
        // stays false.
        PerformanceOptions performanceOptions = (PerformanceOptions) findProductOptions(apmOptions.getProductOptions(), PerformanceOptions.class);
        boolean customLaunchEnd = false;
        if (null != performanceOptions) {
            customLaunchEnd = performanceOptions.isCustomLaunchEnd();
        }
        // Constructing the controller is what starts monitoring: it registers with the lifecycle
        // dispatcher and schedules its work on the executor before this method returns.
        PerformanceController controller = new PerformanceController(context, session, settingProvider, reporter, apmOptions, startupTime, executor, logger, customLaunchEnd);

        return new PerformanceModule(controller);
    }

    /**
     * Returns the first option that is an instance of clz, subclasses included, or null when the
     * list is null, empty or has no match; for a list holding another option and then a
     * PerformanceOptions, the second is returned.
     */
    public static ApmProductOptions findProductOptions(List<ApmProductOptions> productOptions, Class<? extends ApmProductOptions> clz) {
        if (null == productOptions || productOptions.isEmpty()) {
            return null;
        }
        ApmProductOptions options = null;
        for (ApmProductOptions option : productOptions) {
            if (clz.isInstance(option)) {
                options = clz.cast(option);
                break;
            }
        }
        return options;
    }


}
