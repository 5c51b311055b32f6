/*
 * Listener fired once for each whole-app foreground or background switch.
 */
package cn.veldelor.lib_base.ui

/** Whole-app foreground/background changes, from [AppLifecycleManager]. */
interface AppLifecycleCallback {
    fun onAppForeground()
    fun onAppBackground()
}
