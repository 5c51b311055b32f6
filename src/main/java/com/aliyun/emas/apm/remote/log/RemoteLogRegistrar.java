// Stands for the APM SDK's remote log registrar.
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Collections;
import java.util.List;

/**
 * Starts the RemoteLogController when the app added ApmRemoteLogComponent.
 */
public class RemoteLogRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        // Built eagerly in the default app, with the context, the reporter and the settings as
        // required dependencies.
        return Collections.singletonList(Component.builder(RemoteLogController.class).name("ApmRemoteLog")
                .add(Dependency.required(ApmContext.class)).add(Dependency.required(Reporter.class))
                .add(Dependency.required(SettingProvider.class))
                .factory(this::create).eagerInDefaultApp().build());
    }

    private RemoteLogController create(ComponentContainer c) {
        ApmOptions options = c.get(ApmContext.class).getOptions();
        // Null when ApmRemoteLogComponent is not listed; then neither the manager nor the
        // controller is set up.
        if (!options.getComponents().contains(ApmRemoteLogComponent.class)) return null;
        // The manager gets the application and the app's RSA secret before the controller is
        // initialised.
        RemoteLogManager.getInstance().init(options.getApplication(), options.getAppRsaSecret());
        // Both are process-wide singletons, so a second container would initialise the same
        // instances again.
        RemoteLogController controller = RemoteLogController.getInstance();
        controller.init(c.get(Reporter.class), c.get(SettingProvider.class));
        return controller;
    }
}
