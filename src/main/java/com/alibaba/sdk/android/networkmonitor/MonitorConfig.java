// Stands for the network monitor's MonitorConfig.
package com.alibaba.sdk.android.networkmonitor;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.NetworkUtils;
import com.aliyun.emas.apm.util.SampleUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The "network" rule decides which calls are recorded; records go to the Reporter; app switches are passed on to the
 * listeners.
 */
public final class MonitorConfig implements LifecycleObserver {
    /**
     * The single shared instance. Every field below stays null until init runs, so any caller
     * reached before the APM starts takes the null branches in getSampleRate, getNetworkType and
     * report.
     */
    private static final MonitorConfig INSTANCE = new MonitorConfig();
    /**
     * The copy-on-write list lets listeners be added while onForeground or onBackground is
     * iterating, with no lock. A listener added twice is called twice.
     */
    private final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The fields are volatile because init writes them on one thread while request threads read
     * them later.
     */
    private volatile Context context;
    private volatile SettingProvider settings;
    private volatile Reporter reporter;
    private volatile ApmSession session;
    private volatile StartupTime startupTime;
    private volatile PrivacySwitchProvider privacy;

    public static MonitorConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Stores every dependency before subscribing this object to app lifecycle events. A foreground
     * or background callback that arrives right after registration therefore already sees the full
     * setup.
     */
    void init(Context context, SettingProvider settings, Reporter reporter, ApmSession session, StartupTime startupTime,
              PrivacySwitchProvider privacy) {
        this.context = context;
        this.settings = settings;
        this.reporter = reporter;
        this.session = session;
        this.startupTime = startupTime;
        this.privacy = privacy;
        AppLifecycleSubject.getInstance().addObserver(this);
    }

    public void addAppStateListener(AppStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onForeground(Activity activity) {
        // elapsedRealtime is read again inside the loop, so each listener gets its own reading of
        // the time since boot. That clock does not jump when the wall clock is changed.
        for (AppStateListener l : listeners) l.onAppForeground(SystemClock.elapsedRealtime());
    }

    @Override
    public void onBackground(Activity activity) {
        // Mirrors onForeground: each listener gets its own elapsedRealtime reading, in the order
        // the listeners were added.
        for (AppStateListener l : listeners) l.onAppBackground(SystemClock.elapsedRealtime());
    }

    /** 0 (nothing recorded) until the APM is started, or while the "network" rule is off. */
    public double getSampleRate(String url) {
        // The rule is fetched synchronously on every call, so a change to the "network" rule takes
        // effect on the next request without re-initialising.
        EventRule rule = settings != null ? settings.getEventRuleSync("network") : null;
        // Example: an enabled rule with rate 0.25 returns 0.25. A disabled rule, a missing rule or
        // missing settings all return 0.
        return rule != null && rule.isEnable() ? rule.getSampleRate() : 0;
    }

    public boolean shouldSample(String url) {
        // The decision rests only on getSampleRate, so it follows the "network" rule as it stands
        // at the moment of the call.
        return SampleUtils.hitSample(getSampleRate(url));
    }

    public String getNetworkType() {
        // Returns an empty string when init has not supplied a context or when the privacy switch
        // forbids collecting network info.
        return context != null && privacy.isCollectNetworkInfo() ? NetworkUtils.getNetworkType(context) : "";
    }

    public void report(String eventId, JSONObject record) {
        // The reporter is read once into a local, so the null check and the use below see the same
        // object even if init runs concurrently.
        Reporter r = reporter;
        if (r == null) return;
        // Event time is the current wall clock and launch time comes from startupTime. The sample
        // rate is the record's own "sampleRate" field, defaulting to 1.0 when absent and narrowed
        // to float.
        r.report(new ReportData(eventId, System.currentTimeMillis(), startupTime.getEpochMillis(), record,
                new Sdk("1.1.0", "ApmNetworkMonitor"), null, (float) record.optDouble("sampleRate", 1.0),
                session.getSessionId(), null, null, null, false, null));
    }
}
