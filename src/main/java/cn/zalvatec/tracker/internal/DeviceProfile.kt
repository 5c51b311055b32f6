/*
 * Holds device identifiers for reported events, backed by a private SharedPreferences file.
 * Construction loads or creates the did, reads the OS and app versions, then calls refreshOaid
 * once. The first-launch flag is split into peekIsFirstLaunch, which reads it, and
 * commitFirstLaunchReported, which sets it asynchronously.
 */
package cn.zalvatec.tracker.internal

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * 设备画像：did / os / oaid / 版本 / 首次启动标记 等标识。
 *
 * - did：首次生成随机 UUID 并持久化，长期不变。
 * - oaid：初始化时尝试从 provider 同步获取并缓存。
 * - firstLaunchDone：首次启动是否已上报。
 */
internal class DeviceProfile(
    context: Context,
    val channel: String,
    val sdkVersion: String,
    private val deviceIdProvider: (() -> String)?,
) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Property initializers run in declaration order, so prefs must stay above did.
     */
    val did: String = loadOrCreateDid()

    val os: String = "android"
    val osVersion: String = Build.VERSION.RELEASE ?: ""
    val appVersion: String = readAppVersion(context)

    private val oaidRef = AtomicReference("")

    init {
        refreshOaid()
    }

    /** 尝试从 provider 获取 oaid，同步返回；失败则空串。 */
    fun refreshOaid(): String {
        // A cached non-empty value wins; a null provider, a blank result or a thrown exception
        // leaves the cache empty, so a later call tries the provider again.
        if (oaidRef.get().isNotEmpty()) return oaidRef.get()
        val value = runCatching { deviceIdProvider?.invoke()?.trim().orEmpty() }.getOrDefault("")
        if (value.isNotEmpty()) oaidRef.set(value)
        return oaidRef.get()
    }

    fun oaid(): String = oaidRef.get()

    /** 是否首次启动（尚未标记已上报）。 */
    fun peekIsFirstLaunch(): Boolean = !prefs.getBoolean(KEY_FIRST_LAUNCH_DONE, false)

    /** 标记首次启动已上报（异步写入）。 */
    fun commitFirstLaunchReported() {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH_DONE, true).apply()
    }

    private fun loadOrCreateDid(): String {
        val existing = prefs.getString(KEY_DID, null)
        if (!existing.isNullOrBlank()) return existing
        // The prefix d_ followed by the UUID's 32 hex digits with dashes removed.
        val generated = "d_${UUID.randomUUID().toString().replace("-", "")}"
        prefs.edit().putString(KEY_DID, generated).apply()
        return generated
    }

    /**
     * Any exception from the package lookup yields an empty string.
     */
    private fun readAppVersion(context: Context): String = try {
        @Suppress("DEPRECATION")
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    } catch (_: Exception) {
        ""
    }

    companion object {
        private const val PREFS_NAME = "kdct_tracker"
        private const val KEY_DID = "did"
        private const val KEY_FIRST_LAUNCH_DONE = "first_launch_done"
    }
}
