/*
 * Registers the crash analysis component with the dependency container, together with a library
 * version component. The component declares its required and deferred dependencies, is built by
 * createAnalysis, and is created eagerly in the default app. createAnalysis checks the options
 * first and builds the instance only when ApmCrashAnalysisComponent is listed; otherwise it yields
 * null.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent;
import com.aliyun.emas.apm.events.Subscriber;
import com.aliyun.emas.apm.inject.Deferred;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;

import java.util.Arrays;
import java.util.List;

public class CrashAnalysisRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        // The three crash extension components are deferred dependencies, so they may arrive after
        // this component is built. Every other dependency is required and must be resolvable when
        // the factory runs. Each class fetched in createAnalysis appears in this list, including
        // the logger.
        return Arrays.asList(Component.builder(ApmCrashAnalysis.class).name("ApmCrashAnalysis").add(Dependency.required(ApmContext.class)).add(Dependency.deferred(CrashAnalysisNativeComponent.class)).add(Dependency.deferred(CrashAnalysisAnrComponent.class)).add(Dependency.deferred(CrashAnalysisLagComponent.class)).add(Dependency.required(Subscriber.class)).add(Dependency.required(ApmSession.class)).add(Dependency.required(SettingProvider.class)).add(Dependency.required(StartupTime.class)).add(Dependency.required(CustomKeyValueProvider.class)).add(Dependency.required(UserProvider.class)).add(Dependency.required(com.aliyun.emas.apm.logger.Logger.class)).add(Dependency.required(Reporter.class)).add(Dependency.required(PrivacySwitchProvider.class)).factory(componentContainer -> createAnalysis(componentContainer)).eagerInDefaultApp().build(), LibraryVersionComponent.create("crashAnalysis", "4.1.0"));
    }

    private ApmCrashAnalysis createAnalysis(ComponentContainer componentContainer) {
        ApmCrashAnalysis create;
        ApmContext apmContext = (ApmContext) componentContainer.get(ApmContext.class);
        ApmCrashAnalysis apmCrashAnalysis = null;
        // When crash analysis is not enabled in the options, the method returns null and fetches
        // nothing else from the container.
        if (apmContext.getOptions().getComponents().contains(ApmCrashAnalysisComponent.class)) {
            long currentTimeMillis = System.currentTimeMillis();
            // The internal logger is set before create runs, so it is in place before create
            // writes its initialization messages.
            com.aliyun.emas.apm.crash.internal.Logger.setLogger((com.aliyun.emas.apm.logger.Logger) componentContainer.get(com.aliyun.emas.apm.logger.Logger.class));
            ApmSession apmSession = (ApmSession) componentContainer.get(ApmSession.class);
            Deferred deferred = componentContainer.getDeferred(CrashAnalysisNativeComponent.class);
            Deferred deferred2 = componentContainer.getDeferred(CrashAnalysisAnrComponent.class);
            Deferred deferred3 = componentContainer.getDeferred(CrashAnalysisLagComponent.class);
            Subscriber subscriber = (Subscriber) componentContainer.get(Subscriber.class);
            SettingProvider settingProvider = (SettingProvider) componentContainer.get(SettingProvider.class);
            StartupTime startupTime = (StartupTime) componentContainer.get(StartupTime.class);
            create = ApmCrashAnalysis.create(apmContext, apmSession, deferred, deferred2, deferred3, subscriber, settingProvider, startupTime, (CustomKeyValueProvider) componentContainer.get(CustomKeyValueProvider.class), (UserProvider) componentContainer.get(UserProvider.class), (PrivacySwitchProvider) componentContainer.get(PrivacySwitchProvider.class), (Reporter) componentContainer.get(Reporter.class));
            apmCrashAnalysis = create;
            // This is the elapsed wall-clock time of the whole build, for example 120 when setup
            // took 120 ms. It is measured on the calling thread, which the message treats as the
            // main thread.
            long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
            com.aliyun.emas.apm.crash.internal.Logger.getLogger().i("Initializing CrashAnalysis blocked main for " + currentTimeMillis2 + " ms");
        }
        return apmCrashAnalysis;
    }
}
