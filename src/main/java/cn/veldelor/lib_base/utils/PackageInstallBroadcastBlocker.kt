/*
 * Wraps a Context so that dynamic receiver registrations whose filter lists a package added,
 * removed or replaced action are dropped. Each registerReceiver overload checks the filter, logs,
 * records the receiver and returns null instead of registering it. The record lets
 * unregisterReceiver recognise those receivers later, so callers can unregister them without an
 * error for an unknown receiver. All other registrations and unregistrations go to the wrapped
 * context unchanged.
 */
package cn.veldelor.lib_base.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import java.util.Collections
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic

/**
 * 拦截业务注册的 `ACTION_PACKAGE_ADDED / REMOVED / REPLACED` 动态广播。
 */
object PackageInstallBroadcastBlocker {
    private const val TAG = "PkgInstallBroadcastBlock"

    @JvmStatic
    fun wrap(base: Context): Context = BlockerContextWrapper(base)

    class BlockerContextWrapper(base: Context) : ContextWrapper(base) {

        // Weak keys keep this set from holding a blocked receiver alive, and the synchronized
        // wrapper lets registration and unregistration run on different threads.
        private val blockedReceivers: MutableSet<BroadcastReceiver> =
            Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

        override fun unregisterReceiver(receiver: BroadcastReceiver?) {
            // A receiver recorded here was never registered for the blocked filter, so the real
            // unregister may throw IllegalArgumentException; that is caught and logged, and the
            // entry is removed either way.
            if (receiver != null && blockedReceivers.remove(receiver)) {
                // A blocked receiver may also have been registered with another filter.
                try {
                    super.unregisterReceiver(receiver)
                } catch (e: IllegalArgumentException) {
                    LogCatUtils.i(TAG, "skip unregister of blocked receiver")
                }
                return
            }
            // Unblocked receivers, and null, go straight to the wrapped context.
            super.unregisterReceiver(receiver)
        }

        override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent? {
            if (containsBlockedPackageAction(filter)) {
                LogCatUtils.i(TAG, "blocked registerReceiver: ${describe(filter)}")
                receiver?.let { blockedReceivers.add(it) }
                // Null is what a registration that matched no sticky broadcast returns, so callers
                // see no error.
                return null
            }
            return super.registerReceiver(receiver, filter)
        }

        override fun registerReceiver(
            receiver: BroadcastReceiver?,
            filter: IntentFilter?,
            flags: Int,
        ): Intent? {
            if (containsBlockedPackageAction(filter)) {
                LogCatUtils.i(TAG, "blocked registerReceiver(flags): ${describe(filter)}")
                receiver?.let { blockedReceivers.add(it) }
                return null
            }
            // Below Android 13 the flags are dropped and the flagless overload is used.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                super.registerReceiver(receiver, filter, flags)
            } else {
                super.registerReceiver(receiver, filter)
            }
        }

        override fun registerReceiver(
            receiver: BroadcastReceiver?,
            filter: IntentFilter?,
            broadcastPermission: String?,
            scheduler: Handler?,
        ): Intent? {
            if (containsBlockedPackageAction(filter)) {
                LogCatUtils.i(TAG, "blocked registerReceiver(perm): ${describe(filter)}")
                receiver?.let { blockedReceivers.add(it) }
                return null
            }
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler)
        }

        override fun registerReceiver(
            receiver: BroadcastReceiver?,
            filter: IntentFilter?,
            broadcastPermission: String?,
            scheduler: Handler?,
            flags: Int,
        ): Intent? {
            if (containsBlockedPackageAction(filter)) {
                LogCatUtils.i(TAG, "blocked registerReceiver(perm,flags): ${describe(filter)}")
                receiver?.let { blockedReceivers.add(it) }
                return null
            }
            // Uses the same version gate as the three-argument overload: flags reach the wrapped
            // context only on Android 13 and above.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                super.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags)
            } else {
                super.registerReceiver(receiver, filter, broadcastPermission, scheduler)
            }
        }

        // Renders the filter's actions joined with commas for the log line, or "null" when there
        // is no filter.
        private fun describe(filter: IntentFilter?): String = buildString {
            if (filter == null) {
                append("null")
                return@buildString
            }
            append("actions=[")
            append((0 until filter.countActions()).joinToString { filter.getAction(it).orEmpty() })
            append("]")
        }
    }

    /** 判断是否命中需要拦截的 action */
    private fun containsBlockedPackageAction(filter: IntentFilter?): Boolean {
        // A single matching action is enough, so a filter that also lists unrelated actions is
        // blocked as a whole and those actions never reach that receiver.
        if (filter == null) return false
        for (i in 0 until filter.countActions()) {
            when (filter.getAction(i)) {
                Intent.ACTION_PACKAGE_ADDED,
                Intent.ACTION_PACKAGE_REMOVED,
                Intent.ACTION_PACKAGE_REPLACED -> return true
            }
        }
        return false
    }
}
