/*
 * Keeps a capped, timestamped log of activity lifecycle and app foreground/background events and
 * pushes a fresh copy of it to a crash reporter after every event. The constructor builds an
 * observer, registers it with the shared lifecycle subject, and each callback routes through
 * recordEvent into addEntry. unregister detaches the observer and empties the log, and later calls
 * do nothing.
 */
package com.aliyun.emas.apm.crash;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.List;

public final class CrashEventRecorder {
    private LifecycleObserver observer;
    private final CrashReporter reporter;
    /**
     * Holds at most 1000 entries in arrival order, oldest at index 0.
     */
    private final List<LogEntry> history;

    public CrashEventRecorder(final CrashReporter reporter1) {
        this.reporter = reporter1;
        history = new ArrayList<LogEntry>();
        observer = new LifecycleObserver() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                recordEvent(CrashEventRecorder.this, activity.toString(), "onCreate");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                recordEvent(CrashEventRecorder.this, activity.toString(), "onDestroy");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                recordEvent(CrashEventRecorder.this, activity.toString(), "onPause");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                recordEvent(CrashEventRecorder.this, activity.toString(), "onResume");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The reporter also gets the class name of the most recently started activity
                // under the "_controller" key.
                reporter.setCustomKey("_controller", activity.getClass().getName());
                recordEvent(CrashEventRecorder.this, activity.toString(), "onStart");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                recordEvent(CrashEventRecorder.this, activity.toString(), "onStop");
            }

            @Override
            public void onBackground(Activity activity) {
                recordEvent(CrashEventRecorder.this, "app", "switch to background");
            }

            @Override
            public void onForeground(Activity activity) {
                recordEvent(CrashEventRecorder.this, "app", "switch to foreground");
            }
        };
        // Recording begins as soon as construction finishes and continues until unregister is
        // called.
        AppLifecycleSubject.getInstance().addObserver(observer);
    }

    /**
     * A null recorder fails here with a NullPointerException.
     */
    public static void recordEvent(CrashEventRecorder recorder, String controller, String action) {
        recorder.addEntry(controller, action);
    }

    private void addEntry(String controller, String action) {
        // At 1000 entries the oldest is dropped before appending, so the 1001st event removes
        // index 0 and the size stays at 1000.
        if (history.size() >= 1000) {
            history.remove(0);
        }
        history.add(new LogEntry(System.currentTimeMillis(), controller, action));
        // Passing a copy keeps the reporter's snapshot unaffected by later adds, removals or the
        // clear in unregister.
        reporter.updateHistory(new ArrayList<LogEntry>(history));
    }

    public void unregister() {
        // The observer is set to null after removal, so this check makes repeated calls harmless.
        if (null != observer) {
            AppLifecycleSubject.getInstance().removeObserver(observer);
            observer = null;
            history.clear();
        }
    }
}
