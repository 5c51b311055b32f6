/*
 * Keeps the application context in a volatile process-wide field. Until init runs, getContext
 * returns null and requireContext throws IllegalStateException.
 */
package cn.veldelor.lib_base.utils

import android.content.Context

object ContextUtil {

    @Volatile
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getContext(): Context? {
        return appContext
    }

    fun requireContext(): Context {
        return appContext ?: throw IllegalStateException(
            "ContextUtil not initialized. Call ContextUtil.init(context) in Application.onCreate()"
        )
    }
}
