/*
 * Reports whether the app is debuggable, or false if ContextUtil gives no context.
 */
package cn.veldelor.lib_base.utils

import android.content.pm.ApplicationInfo

object AppEnvironmentUtil {

    /**
     * Renamed so its getter does not clash with isDebug().
     */
    @get:JvmName("isDebugValue")
    val isDebug: Boolean get() = isDebug()

    fun isDebug(): Boolean {
        return ContextUtil.getContext()?.let { context ->
            context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } ?: false
    }
}
