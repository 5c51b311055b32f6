/*
 * Registers the network monitor with the component framework. getComponents declares an
 * ApmNetworkMonitor component with its required dependencies, plus a library version component,
 * and names createNetworkMonitor as the factory the container calls to build it. The factory takes
 * each declared dependency from the container, including the executor looked up through the
 * Background-qualified key. It passes them, together with a logger named NetworkMonitor, to
 * ApmNetworkMonitor.create.
 */
package com.aliyun.emas.apm.networkmonitor;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.networkmonitor.ApmNetworkMonitor;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.annotations.concurrent.Background;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class NetworkMonitorRegistrar implements ComponentRegistrar {

    /**
     * Key for the ExecutorService bound under the Background annotation; this one instance both
     * declares the dependency and looks it up, so the declaration and the lookup cannot drift
     * apart.
     */
    public final Qualified backgroundExecutorQualifier =
            Qualified.qualified(Background.class, ExecutorService.class);


    /**
     * Each type fetched here is also declared as a required dependency in getComponents, so the
     * container can supply all of them when it calls this factory; the result of the qualified
     * executor lookup is cast to ExecutorService before being passed on.
     */
    public final ApmNetworkMonitor createNetworkMonitor(ComponentContainer container) {
        Logger logger = container.get(Logger.class).getLogger("NetworkMonitor");
        ApmNetworkMonitor networkMonitor = ApmNetworkMonitor.create(container.get(ApmSession.class),
                container.get(SettingProvider.class), container.get(Reporter.class),
                container.get(ApmOptions.class), container.get(StartupTime.class),
                container.get(CustomKeyValueProvider.class), container.get(PrivacySwitchProvider.class),
                (ExecutorService) container.get(backgroundExecutorQualifier), logger);
        return networkMonitor;
    }

    @NonNull
    @Override
    public List<Component<?>> getComponents() {
        // Returns two components: the monitor itself, whose factory is bound to this registrar
        // instance through the method reference, and a version component that reports the string
        // 1.1.0 under the name ApmNetworkMonitor.
        return Arrays.asList(
                Component.builder(ApmNetworkMonitor.class).name("ApmNetworkMonitor")
                        .add(Dependency.required(ApmSession.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .add(Dependency.required(Logger.class))
                        .add(Dependency.required(ApmOptions.class))
                        .add(Dependency.required(StartupTime.class))
                        .add(Dependency.required(CustomKeyValueProvider.class))
                        .add(Dependency.required(PrivacySwitchProvider.class))
                        .add(Dependency.required(backgroundExecutorQualifier))
                        .factory(this::createNetworkMonitor)
                        .build(),
                LibraryVersionComponent.create("ApmNetworkMonitor", "1.1.0")
        );
    }
}
