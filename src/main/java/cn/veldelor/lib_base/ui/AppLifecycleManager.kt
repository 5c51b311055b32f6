/*
 * A singleton that registers once on the Application. Activity start and stop events drive a
 * started-activity count and a configuration-change flag, and together these decide when the app
 * callbacks fire. Resume events update a weak reference to the current activity and go to the
 * activity callbacks. Copy-on-write lists let listeners register during dispatch without
 * duplicates.
 */
package cn.veldelor.lib_base.ui

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Counts started activities: the app is in the foreground while one is started. A stop for a
 * configuration change is not a trip to the background. Also keeps the last resumed activity.
 */
class AppLifecycleManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val appCallbacks = CopyOnWriteArrayList<AppLifecycleCallback>()
    private val activityCallbacks = CopyOnWriteArrayList<ActivityLifecycleCallback>()
    private var application: Application? = null
    private var currentActivity: WeakReference<Activity>? = null
    private var startedCount = 0
    /**
     * Set by a stop during a configuration change and cleared by the next start, so the recreated
     * activity's start fires no foreground event.
     */
    private var changingConfigurations = false

    fun init(app: Application) {
        // Later calls are ignored, so the callbacks register only with the first Application.
        if (application != null) return
        application = app
        app.registerActivityLifecycleCallbacks(this)
    }

    fun isAppForeground(): Boolean = startedCount > 0

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    fun registerAppLifecycleCallback(callback: AppLifecycleCallback) {
        appCallbacks.addIfAbsent(callback)
    }

    fun registerActivityLifecycleCallback(callback: ActivityLifecycleCallback) {
        activityCallbacks.addIfAbsent(callback)
    }

    fun unregisterActivityLifecycleCallback(callback: ActivityLifecycleCallback) {
        activityCallbacks.remove(callback)
    }

    override fun onActivityStarted(activity: Activity) {
        // The check uses the count from before the increment. Going from 0 to 1 fires foreground,
        // but after a rotation (a stop with the flag set, count 1 to 0) the restart stays silent.
        if (startedCount++ == 0 && !changingConfigurations) appCallbacks.forEach { it.onAppForeground() }
        changingConfigurations = false
    }

    override fun onActivityStopped(activity: Activity) {
        changingConfigurations = activity.isChangingConfigurations
        // Floored at 0, so a stop without a matching start cannot push the count below zero.
        startedCount = (startedCount - 1).coerceAtLeast(0)
        if (startedCount == 0 && !changingConfigurations) appCallbacks.forEach { it.onAppBackground() }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
        activityCallbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only the same instance is cleared, so destroying an older activity keeps a newer resumed
        // one.
        if (currentActivity?.get() === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val INSTANCE by lazy { AppLifecycleManager() }

        @JvmStatic
        fun getInstance(): AppLifecycleManager = INSTANCE
    }
}
