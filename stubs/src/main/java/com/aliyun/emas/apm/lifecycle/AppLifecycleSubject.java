// Stands for the APM SDK's AppLifecycleSubject.
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities and tells observers of each callback and of the switches between foreground and
 * background.
 */
public final class AppLifecycleSubject implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleSubject INSTANCE = new AppLifecycleSubject();
    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private Application application;
    private int started;

    public static AppLifecycleSubject getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (application != null) return;
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void addObserver(LifecycleObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    public boolean isBackground() {
        return started == 0;
    }

    /** Finishes every open activity and ends the process. */
    public void exitApp() {
        for (Activity a : new ArrayList<>(activities)) a.finish();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(activity);
        for (LifecycleObserver o : observers) o.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (LifecycleObserver o : observers) o.onActivityStarted(activity);
        if (started++ == 0) for (LifecycleObserver o : observers) o.onForeground(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (LifecycleObserver o : observers) o.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (LifecycleObserver o : observers) o.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (LifecycleObserver o : observers) o.onActivityStopped(activity);
        if (started > 0 && --started == 0) for (LifecycleObserver o : observers) o.onBackground(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        for (LifecycleObserver o : observers) o.onActivityDestroyed(activity);
    }
}
