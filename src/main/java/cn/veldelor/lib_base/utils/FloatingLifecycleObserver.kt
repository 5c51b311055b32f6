/*
 * A Runnable whose kind picks the step; kinds other than 1 do nothing.
 */
package cn.veldelor.lib_base.utils

import android.content.Intent

/**
 * A task posted to the main thread; [kind] picks it.
 * 1: the login has expired: clear it and return to the main screen.
 */
class FloatingLifecycleObserver(private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                // Logout runs first, clearing the stored login and running its callback, so the
                // main screen starts in the logged-out state.
                UserManager.logout()
                val context = ContextUtil.requireContext()
                context.startActivity(
                    Intent().setClassName(context, "cn.zalvatec.koudai.main.ui.MainActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
        }
    }
}
