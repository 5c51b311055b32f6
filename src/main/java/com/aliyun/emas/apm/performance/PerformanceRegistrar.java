/*
 * Registers the performance module with the component framework as a component marked eager for
 * the default app, together with a version component. Its factory returns null unless
 * ApmPerformanceComponent is among the configured components. Otherwise it resolves the network
 * monitor, builds the module from the container's services, and logs how long the build took.
 */
package com.aliyun.emas.apm.performance;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.networkmonitor.ApmNetworkMonitor;
import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.annotations.concurrent.Background;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PerformanceRegistrar implements ComponentRegistrar {
    /**
     * Background-qualified executor key, used both for the dependency declaration and for the
     * lookup in the factory.
     */
    private final Qualified backgroundExecutorQualifier =
            Qualified.qualified(Background.class, ExecutorService.class);

    /**
     * Static bridge that the factory lambda uses to reach the private createPerformanceComponent.
     */
    public static PerformanceModule createPerformance(PerformanceRegistrar register, ComponentContainer componentContainer) {
        return register.createPerformanceComponent(componentContainer);
    }

    @NonNull
    @Override
    public List<Component<?>> getComponents() {
        // ApmNetworkMonitor is declared as required so the container can supply it, although its
        // instance is never passed to the module; the version component reports 2.5.0 under the
        // name ApmPerformance.
        return Arrays.asList(Component.builder(PerformanceModule.class).name("ApmPerformance")
                .add(Dependency.required(ApmContext.class))
                .add(Dependency.required(ApmSession.class)).add(Dependency.required(SettingProvider.class))
                .add(Dependency.required(Reporter.class)).add(Dependency.required(Logger.class))
                .add(Dependency.required(ApmOptions.class)).add(Dependency.required(StartupTime.class))
                .add(Dependency.required(backgroundExecutorQualifier))
                .add(Dependency.required(ApmNetworkMonitor.class))
                .factory(container -> createPerformance(this, container))
                .eagerInDefaultApp()
                .build(), LibraryVersionComponent.create("ApmPerformance", "2.5.0"));
    }

    private PerformanceModule createPerformanceComponent(ComponentContainer componentContainer) {
        ApmContext apmContext = componentContainer.get(ApmContext.class);
        // When performance is not among the configured components the factory yields null, and no
        // controller, trigger or lifecycle registration is created.
        if (!apmContext.getOptions().getComponents().contains(ApmPerformanceComponent.class)) {
            return null;
        }
        Logger logger = componentContainer.get(Logger.class).getLogger("Performance");

        // The timer starts before the network monitor lookup, so the logged time covers that
        // lookup plus the module and controller construction.
        long t = System.currentTimeMillis();
        // Resolved only so the network monitor is initialized before performance
        componentContainer.get(ApmNetworkMonitor.class);
        PerformanceModule module = PerformanceModule.create(apmContext, componentContainer.get(ApmSession.class),
                componentContainer.get(SettingProvider.class), componentContainer.get(Reporter.class),
                componentContainer.get(ApmOptions.class), componentContainer.get(StartupTime.class),
                (ExecutorService) componentContainer.get(backgroundExecutorQualifier), logger);

        logger.i("Initializing Performance blocked main for " + (System.currentTimeMillis() - t) + " ms");
        return module;
    }
}
