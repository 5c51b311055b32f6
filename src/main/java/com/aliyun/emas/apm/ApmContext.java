// Stands for the APM SDK's ApmContext.
package com.aliyun.emas.apm;

import android.app.Application;
import android.content.Context;

import com.aliyun.emas.apm.annotations.concurrent.Background;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.ComponentRuntime;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.concurrent.ConcurrentComponentFactory;
import com.aliyun.emas.apm.concurrent.ExecutorsRegistrar;
import com.aliyun.emas.apm.events.EventBus;
import com.aliyun.emas.apm.events.Subscriber;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.UserAgentPublisher;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.settings.Settings;
import com.aliyun.emas.apm.settings.SettingsController;
import com.aliyun.emas.apm.user.UserProvider;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Holds the options and the component runtime. At start it registers the core services (settings, reporter, logger,
 * session, stores), the executors and the registrars the manifest names, builds the eager components and starts the
 * usage (pv) reporting.
 */
public final class ApmContext {
    /**
     * volatile because initialize writes it under the class lock, while getInstance reads it
     * without that lock.
     */
    private static volatile ApmContext instance;
    private final ApmOptions options;
    /**
     * Assigned in start. get depends on it, so get must not be called before start has run.
     */
    private ComponentRuntime runtime;

    private ApmContext(ApmOptions options) {
        this.options = options;
    }

    /** Null until Apm.start. */
    public static ApmContext getInstance() {
        return instance;
    }

    /**
     * Builds and starts the context at most once. Later calls ignore their arguments and return
     * the existing instance.
     */
    static synchronized ApmContext initialize(ApmOptions options, StartupTime startupTime) {
        if (instance == null) {
            instance = new ApmContext(options);
            // The instance is published before start finishes, so getInstance can already return
            // it while components are still being built.
            instance.start(startupTime);
        }
        return instance;
    }

    private void start(StartupTime startupTime) {
        Application app = options.getApplication();
        // One session is created per start and shared by the reporter and the session component.
        ApmSession session = new ApmSession();
        TagLogger logger = new TagLogger("Apm");
        logger.setVerbose(options.isOpenDebug());
        // Settings begin from an empty JSON object.
        SettingsController settings = new SettingsController(new Settings(new JSONObject()));
        ApmReporter reporter = new ApmReporter(app, options, session, logger, startupTime);
        // Each call reads UserInfoStore afresh, so a user set through preStart's setUser, or
        // changed later, is what components see.
        UserProvider user = new UserProvider() {
            @Override
            public String getUserId() {
                return UserInfoStore.getUserId();
            }

            @Override
            public String getUserNick() {
                return UserInfoStore.getUserNick();
            }
        };
        // The core services are fixed, already-built instances, each keyed by the interface type
        // that components ask for. UserAgentPublisher is the exception: it is built through
        // ConcurrentComponentFactory(4).
        List<Component<?>> core = Arrays.asList(
                Component.of(this, ApmContext.class), Component.of(app, Context.class),
                Component.of(options, ApmOptions.class), Component.of(session, ApmSession.class),
                Component.of(startupTime, StartupTime.class), Component.of(settings, SettingProvider.class),
                Component.of(reporter, Reporter.class), Component.of(logger, Logger.class),
                Component.of(new EventBus(), Subscriber.class),
                Component.of(CustomKeyValueStore.getInstance(), CustomKeyValueProvider.class),
                Component.of(user, UserProvider.class),
                Component.of(PrivacySwitchStore.getInstance(), PrivacySwitchProvider.class),
                Component.builder(UserAgentPublisher.class).factory(new ConcurrentComponentFactory(4)).build());
        List<ComponentRegistrar> registrars = new ArrayList<>();
        // ExecutorsRegistrar is added ahead of the registrars found by discover, so its components
        // are listed first.
        registrars.add(new ExecutorsRegistrar());
        registrars.addAll(ComponentRuntime.discover(app));
        runtime = new ComponentRuntime(core, registrars, new ComponentProcessor());
        // Eager components are built here, before session reporting starts below.
        runtime.initializeEagerComponents();

        // The session reporter is wired through setters and started last, because it needs the
        // background executor that only exists once the runtime has been built.
        SessionReporter sessionReporter = new SessionReporter();
        sessionReporter.setSettingsController(settings);
        sessionReporter.setReporter(reporter);
        sessionReporter.setStartupTime(startupTime);
        // Fetches the Background-qualified ExecutorService that ExecutorsRegistrar registers.
        sessionReporter.setExecutor(runtime.get(Qualified.qualified(Background.class, ExecutorService.class)));
        sessionReporter.start(options);
    }

    public Context getApplicationContext() {
        return options.getApplication().getApplicationContext();
    }

    public ApmOptions getOptions() {
        return options;
    }

    /**
     * Delegates to the runtime.
     */
    public <T> T get(Class<T> type) {
        return runtime.get(type);
    }
}
