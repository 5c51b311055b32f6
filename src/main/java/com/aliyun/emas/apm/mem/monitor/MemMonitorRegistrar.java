// Stands for the APM SDK's memory monitor registrar: starts the MemoryMonitor when the app added ApmMemMonitorComponent.
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;

import java.util.Arrays;
import java.util.List;

public class MemMonitorRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        // Declares the monitor with eight required dependencies and has it built eagerly in the
        // default app, alongside a library version component under the same name.
        return Arrays.asList(Component.builder(MemoryMonitor.class).name("ApmMemMonitor")
                .add(Dependency.required(ApmContext.class)).add(Dependency.required(ApmSession.class))
                .add(Dependency.required(SettingProvider.class)).add(Dependency.required(UserProvider.class))
                .add(Dependency.required(PrivacySwitchProvider.class)).add(Dependency.required(Logger.class))
                .add(Dependency.required(StartupTime.class)).add(Dependency.required(Reporter.class))
                .factory(this::create).eagerInDefaultApp().build(),
                LibraryVersionComponent.create("ApmMemMonitor", "1.6.0"));
    }

    /**
     * Returns null when the app's options do not list ApmMemMonitorComponent, so the component
     * resolves to nothing and no monitoring starts.
     */
    private MemoryMonitor create(ComponentContainer c) {
        ApmOptions options = c.get(ApmContext.class).getOptions();
        if (!options.getComponents().contains(ApmMemMonitorComponent.class)) return null;
        // The monitor is a process-wide singleton, so every container that reaches this line
        // starts the same instance.
        MemoryMonitor monitor = MemoryMonitor.getInstance();
        // start2 receives the application, the current APM session id, storage folders built from
        // the application, a logger tagged MemMonitor and the shared reporter; it runs inside the
        // factory, so monitoring begins as soon as the component is built.
        monitor.start2(options.getApplication(), c.get(ApmSession.class).getSessionId(),
                new StorageDirs(options.getApplication()), c.get(SettingProvider.class), c.get(UserProvider.class),
                options, c.get(PrivacySwitchProvider.class), c.get(Logger.class).getLogger("MemMonitor"),
                c.get(StartupTime.class), c.get(Reporter.class));
        return monitor;
    }
}
