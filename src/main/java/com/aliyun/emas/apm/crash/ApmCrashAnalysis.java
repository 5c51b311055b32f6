/*
 * Public entry point for crash analysis. create wires a CrashReporter from the application
 * context, the options, the session and the injected providers, prepares it, and starts it in the
 * background when preparation succeeds. Each public recording method forwards straight to that
 * reporter, and the numeric and boolean custom key overloads turn the value into text first.
 * getInstance fetches the instance registered in the ApmContext container rather than building
 * one.
 */
package com.aliyun.emas.apm.crash;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.events.Subscriber;
import com.aliyun.emas.apm.inject.Deferred;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;

public class ApmCrashAnalysis {

    /**
     * Every call goes to this reporter, which is set once in the private constructor, so instances
     * come only from create.
     */
    final CrashReporter delegate;

    private ApmCrashAnalysis(CrashReporter crashReporter) {
        this.delegate = crashReporter;
    }


    /**
     * The three Deferred parameters are, in order, the native, ANR and lag components, each
     * wrapped in its matching provider. Returns null when the package info lookup fails, so
     * callers must handle a missing instance.
     */
    public static ApmCrashAnalysis create(ApmContext apmContext, ApmSession apmSession, Deferred deferred, Deferred deferred2, Deferred deferred3, Subscriber subscriber, SettingProvider settingsProvider, StartupTime startupTime, CustomKeyValueProvider customKeyValueProvider, UserProvider userProvider, PrivacySwitchProvider privacySwitchProvider, Reporter reporter) {
        Context applicationContext = apmContext.getApplicationContext();
        String packageName = applicationContext.getPackageName();
        Logger.getLogger().i("Initializing Apm Crash Analysis " + CrashReporter.getVersion() + " for " + packageName);
        FileStore fileStore = new FileStore(applicationContext);
        // The app key and secret from the options travel with this crash configuration into the
        // reporter.
        CrashConfig appConfig = new CrashConfig(applicationContext, packageName, apmContext.getOptions().getAppKey(), apmContext.getOptions().getAppSecret(), apmSession);
        CrashReporter crashReporter = new CrashReporter(apmContext, appConfig, new NativeComponentProvider(deferred), new AnrComponentProvider(deferred2), new LagComponentProvider(deferred3), fileStore, ExecutorFactory.createExecutorService("Crash Analysis Exception Handler"), subscriber, startupTime, customKeyValueProvider, userProvider, privacySwitchProvider, reporter);

        InstallerInfoProvider installerInfoProvider = new InstallerInfoProvider(applicationContext);
        try {
            AppConfig appConfig2 = com.aliyun.emas.apm.crash.AppConfig.create(applicationContext, appConfig, apmContext.getOptions().getChannel(), installerInfoProvider);
            Logger.getLogger().v("Installer package name is: " + appConfig2.installerPackageName);
            // The crash transform is registered before prepare is handed this same settings
            // provider.
            settingsProvider.setTransform("crash", new CrashConfigurator());
            // startInBackground runs only when prepare returns true; otherwise the instance is
            // still returned, but its reporter was not started here.
            if (crashReporter.prepare(appConfig2, settingsProvider)) {
                crashReporter.startInBackground(settingsProvider);
            }
            return new ApmCrashAnalysis(crashReporter);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getLogger().e("Error retrieving app package info.", e);
            return null;
        }
    }

    /**
     * Obtain a crash analysis instance
     */
    @NonNull
    public static ApmCrashAnalysis getInstance() {
        // A null lookup, for example when the registrar's factory returned null because crash
        // analysis was not enabled, is turned into a NullPointerException to honor the NonNull
        // contract.
        ApmCrashAnalysis apmCrashAnalysis = (ApmCrashAnalysis) ApmContext.getInstance().get(ApmCrashAnalysis.class);
        if (apmCrashAnalysis != null) {
            return apmCrashAnalysis;
        }
        throw new NullPointerException("ApmCrashAnalysis component is not present.");
    }

    /**
     * log
     */
    public void log(@NonNull String message) {
        this.delegate.log(message);
    }

    /**
     * record Exception
     */
    public void recordException(@NonNull Throwable throwable) {
        this.delegate.recordException(throwable);
    }

    /**
     * record Exception
     */
    public void recordException(@NonNull ExceptionModel exceptionModel) {
        this.delegate.recordException(exceptionModel);
    }

    /**
     * set custom key
     */
    public void setCustomKey(@NonNull String key, @NonNull String value) {
        this.delegate.setCustomKey(key, value);
    }

    /**
     * set custom key
     */
    public void setCustomKey(@NonNull String key, float value) {
        // The value is stored as its Float.toString text, so 1.5f becomes "1.5"; the other
        // primitive overloads convert the same way through their wrapper class.
        this.delegate.setCustomKey(key, Float.toString(value));
    }

    /**
     * set custom key
     */
    public void setCustomKey(@NonNull String key, double value) {
        this.delegate.setCustomKey(key, Double.toString(value));
    }

    /**
     * set custom key
     */
    public void setCustomKey(@NonNull String key, boolean value) {
        this.delegate.setCustomKey(key, Boolean.toString(value));
    }

    /**
     * set custom key
     */
    public void setCustomKey(@NonNull String key, int value) {
        this.delegate.setCustomKey(key, Integer.toString(value));
    }

    /**
     * set custom key
     */
    public void setCustomKey(@NonNull String key, long value) {
        this.delegate.setCustomKey(key, Long.toString(value));
    }

    /**
     * set custom key
     */
    public void setCustomKeys(@NonNull CustomKeysAndValues customKeysAndValues) {
        // Only the keysAndValues field of the builder object is passed on.
        this.delegate.setCustomKeys(customKeysAndValues.keysAndValues);
    }

    /**
     * setUserId
     */
    public void setUserId(@NonNull String userId) {
        this.delegate.setUserId(userId);
    }

}
