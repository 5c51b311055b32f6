/*
 * Listener for resumed activities, registered with and called by AppLifecycleManager.
 */
package cn.veldelor.lib_base.ui

import android.app.Activity

/** Activity events forwarded by [AppLifecycleManager]. */
interface ActivityLifecycleCallback {
    fun onActivityResumed(activity: Activity)
}
