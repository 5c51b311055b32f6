/*
 * Supplies device and app identifiers: a device ID generated once and then persisted, the user ID,
 * a nonce and timestamp, the package name and version, and the OAID. OAID values come from two
 * sources stored under separate keys: the OAID SDK through getOAID, and values pushed in through
 * setMsaOaid. On devices whose manufacturer or brand contains honor, the MSA value replaces the
 * SDK value. Each value has a volatile memory cache in front of SharedPreferencesUtil plus a
 * per-session confirmed flag, so a value saved in an earlier run is returned only after this run
 * confirms it again.
 */
package cn.veldelor.lib_base.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 设备信息工具类
 */
object DeviceInfoUtil {

    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_OAID = "oaid"
    private const val KEY_MSA_OAID = "msa_oaid"

    /** OAID 去掉连字符后的十六进制长度范围 */
    private const val OAID_HEX_MIN_LEN = 16
    private const val OAID_HEX_MAX_LEN = 64

    /**
     * An ANDROID_ID equal to this value is treated as unusable, and generateDeviceId replaces it
     * with a random UUID.
     */
    private const val DEFAULT_DEVICE_ID = "9774d56d682e549c"

    private val INVALID_OAID_SENTINELS = setOf(
        "null", "unknown", "undefined", "na", "none", "nil", "empty",
    )

    /** 内存缓存，减少 SharedPreferences 读写 */
    @Volatile private var cachedDeviceId: String? = null
    /**
     * These caches are set only from values that passed isValidOaid; null means SharedPreferences
     * is read on the next access.
     */
    @Volatile private var cachedOAID: String? = null
    @Volatile private var cachedMsaOaid: String? = null

    /** 本会话内 OAID / MSA OAID 是否已确认 */
    @Volatile private var legacyOaidConfirmedInSession = false
    /**
     * Both flags start false in each process run and are set only by setOAID or setMsaOaid. Until
     * then, the peek and get methods ignore values saved on disk by earlier runs.
     */
    @Volatile private var msaOaidConfirmedInSession = false

    /**
     * Lets only one SDK query run at a time in getOAID; a concurrent caller gets an empty string
     * instead of waiting.
     */
    private val isFetchingOAID = AtomicBoolean(false)

    /**
     * 从内存或磁盘读取有效的 OAID 缓存；不置 [legacyOaidConfirmedInSession]。
     */
    private fun readValidCachedOaid(): String {
        // An invalid memory value is dropped and the disk value is checked next. An invalid disk
        // value is removed through clearOAIDCache, which also resets the session flag.
        cachedOAID?.takeIf { it.isNotEmpty() }?.let { oaid ->
            if (isValidOaid(oaid)) return oaid
            cachedOAID = null
        }
        val raw = SharedPreferencesUtil.getString(KEY_OAID)
        if (raw.isEmpty()) return ""
        if (isValidOaid(raw)) {
            cachedOAID = raw
            return raw
        }
        LogCatUtils.w("DeviceInfoUtil", "invalid OAID in cache, cleared")
        clearOAIDCache()
        return ""
    }

    /**
     * 生成设备ID
     * 优先使用 ANDROID_ID，无效时使用随机 UUID
     */
    private fun generateDeviceId(context: Context): String {
        return try {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // A null, empty or default ANDROID_ID falls back to a 32-character hex UUID without
            // hyphens. The same fallback covers any exception from the settings lookup.
            if (androidId != null && androidId.isNotEmpty() && androidId != DEFAULT_DEVICE_ID) androidId
            else UUID.randomUUID().toString().replace("-", "")
        } catch (e: Exception) {
            UUID.randomUUID().toString().replace("-", "")
        }
    }

    /**
     * 获取设备ID（自动生成并永久存储）
     */
    fun getDeviceId(context: Context): String {
        // Looks in memory first, then SharedPreferences, then generates a new ID. A generated ID
        // is persisted, so later runs return the same value until storage is cleared.
        cachedDeviceId?.let { return it }
        
        val savedDeviceId = SharedPreferencesUtil.getString(KEY_DEVICE_ID, "")
        if (savedDeviceId.isNotEmpty()) {
            cachedDeviceId = savedDeviceId
            return savedDeviceId
        }
        
        val newDeviceId = generateDeviceId(context)
        SharedPreferencesUtil.putString(KEY_DEVICE_ID, newDeviceId)
        cachedDeviceId = newDeviceId
        return newDeviceId
    }

    /**
     * 生成随机字符串 nonce
     */
    fun generateNonce(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * 获取当前时间戳
     */
    fun getCurrentTimestamp(): String = System.currentTimeMillis().toString()

    /**
     * 获取用户ID（可为空）
     */
    fun getUID(): String {
        return  SharedPreferencesUtil.getString(KEY_USER_ID, "")
    }

    /**
     * 设置用户ID
     */
    fun setUID(uid: String) {
        SharedPreferencesUtil.putString(KEY_USER_ID, uid)
    }

    private fun readPersistedMsaOaid(): String {
        cachedMsaOaid?.let {
            if (isValidOaid(it)) return it
            cachedMsaOaid = null
        }
        // The stored value is trimmed before validation, and a non-empty invalid value is removed
        // so it is not read again.
        val raw = SharedPreferencesUtil.getString(KEY_MSA_OAID, "").trim()
        if (isValidOaid(raw)) {
            cachedMsaOaid = raw
            return raw
        }
        if (raw.isNotEmpty()) SharedPreferencesUtil.remove(KEY_MSA_OAID)
        return ""
    }

    /** 是否优先使用 MSA 的 oaid 作为 oaid（Honor 机型） */
    fun shouldUseMsaOaidAsPrimary(): Boolean {
        // Compares lowercased substrings of either field, so manufacturer HONOR or brand honor
        // both select the MSA path.
        val manufacturer = Build.MANUFACTURER.orEmpty().lowercase()
        val brand = Build.BRAND.orEmpty().lowercase()
        return manufacturer.contains("honor") || brand.contains("honor")
    }

    /** 仅读会话内已确认的 MSA 缓存。 */
    private fun validMsaOaid(): String = getMsaOaid()

    /**
     * 仅读取缓存的 OAID，不调用 SDK：Honor 机型返回 MSA OAID，
     * 其余机型仅返回本会话已确认的旧版 OAID。
     */
    fun peekCachedOAID(): String {
        // Never calls the SDK; returns an empty string unless the MSA or legacy value was
        // confirmed in this session.
        if (shouldUseMsaOaidAsPrimary()) return validMsaOaid()
        if (!legacyOaidConfirmedInSession) return ""
        val legacy = readValidCachedOaid()
        return if (legacy.isNotEmpty()) legacy else ""
    }

    /** 写入 MSA OAID，与 [KEY_OAID] 分开存储 */
    fun setMsaOaid(oaid: String) {
        val value = oaid.trim()
        // Invalid input is dropped silently, leaving existing caches and flags unchanged.
        if (!isValidOaid(value)) return
        cachedMsaOaid = value
        SharedPreferencesUtil.putString(KEY_MSA_OAID, value)
        msaOaidConfirmedInSession = true
        // On Honor devices the same value is also stored as the main OAID through setOAID, which
        // sets the legacy session flag.
        if (shouldUseMsaOaidAsPrimary()) setOAID(value)
    }

    /** MSA OAID（本会话经 [setMsaOaid] 确认后才有值） */
    fun getMsaOaid(): String =
        if (!msaOaidConfirmedInSession) "" else readPersistedMsaOaid()

    /**
     * 获取 OAID：本会话已确认时读缓存，否则通过 SDK 获取并缓存
     */
    fun getOAID(): String {
        val context = ContextUtil.getContext()
        if (context == null) {
            LogCatUtils.e("DeviceInfoUtil", "Context is null, cannot get OAID")
            return ""
        }

        // Honor devices never query the SDK here; they return the MSA value only after setMsaOaid
        // has run in this session.
        if (shouldUseMsaOaidAsPrimary()) return validMsaOaid()

        // 本会话已确认过 OAID，直接返回内存/磁盘缓存，避免每次调用 SDK
        if (legacyOaidConfirmedInSession) {
            return readValidCachedOaid()
        }

        // compareAndSet claims the fetch flag, and the finally block releases it even when the SDK
        // throws.
        if (!isFetchingOAID.compareAndSet(false, true)) return ""

        var result = ""
        try {
            if (DeviceID.supportedOAID(context)) {
                val systemOaid = DeviceIdentifier.getOAID(context).trim()
                if (isValidOaid(systemOaid)) {
                    // setOAID persists the value and sets the session flag, so later calls take
                    // the cached path above.
                    setOAID(systemOaid)
                    result = systemOaid
                } else {
                    LogCatUtils.w("DeviceInfoUtil", "OAID from SDK is invalid, cached value cleared")
                    // An invalid SDK value clears the stored OAID, so a value from an earlier run
                    // is not served.
                    clearOAIDCache()
                }
            } else {
                // An unsupported device also clears any stored OAID.
                clearOAIDCache()
            }
        } catch (e: Throwable) {
            // An SDK exception leaves the cache untouched and returns an empty string.
            LogCatUtils.e("DeviceInfoUtil", "Failed to get OAID: ${e.message}", e)
        } finally {
            isFetchingOAID.set(false)
        }
        return result
    }

    /**
     * 验证 OAID 是否有效
     */
    fun isValidOaid(oaid: String?): Boolean {
        val value = oaid?.trim().orEmpty()
        // Example: ' NULL ' trims and lowercases to null, which is rejected.
        // ffffffff-ffff-ffff-ffff-ffffffffffff strips to 32 identical hex digits and fails the
        // last check. A 32-digit mix of 0-9 and a-f passes.
        if (value.isEmpty() || value.lowercase(Locale.ROOT) in INVALID_OAID_SENTINELS) return false
        val hex = value.replace("-", "").lowercase(Locale.ROOT)
        return hex.length in OAID_HEX_MIN_LEN..OAID_HEX_MAX_LEN &&
               hex.all { it in '0'..'9' || it in 'a'..'f' } &&
               hex.any { it != hex[0] }
    }

    /** 写入 OAID，并更新会话内已确认快照。 */
    fun setOAID(oaid: String) {
        val value = oaid.trim()
        // Invalid input only logs a warning, so an existing stored OAID stays.
        if (isValidOaid(value)) {
            SharedPreferencesUtil.putString(KEY_OAID, value)
            cachedOAID = value
            legacyOaidConfirmedInSession = true
        } else {
            LogCatUtils.w("DeviceInfoUtil", "setOAID ignored: invalid oaid")
        }
    }

    /**
     * 是否支持 OAID：Honor 机型始终视为支持，其余机型询问 SDK。
     */
    fun isOAIDSupported(): Boolean {
        // Honor devices report support without asking the SDK, since getOAID gives them the MSA
        // value.
        if (shouldUseMsaOaidAsPrimary()) return true
        val context = ContextUtil.getContext() ?: return false
        return try {
            DeviceID.supportedOAID(context)
        } catch (e: Throwable) {
            LogCatUtils.w("DeviceInfoUtil", "isOAIDSupported failed: ${e.message}", e)
            false
        }
    }

    /**
     * 清除 OAID 缓存（包括 SharedPreferences 和内存缓存）
     */
    fun clearOAIDCache() {
        // Resetting the session flag makes peekCachedOAID return an empty string and makes the
        // next getOAID query the SDK again.
        legacyOaidConfirmedInSession = false
        cachedOAID = null
        SharedPreferencesUtil.remove(KEY_OAID)
    }

    /** 清 DEVICE_ID 内存缓存，下次访问时从存储读取或重新生成。 */
    fun clearDeviceIdCache() {
        // Only the memory copy is cleared; the persisted ID stays, so getDeviceId returns the same
        // value next time.
        cachedDeviceId = null
    }

    /** 清除 MSA OAID 内存与持久缓存。 */
    fun clearMsaOaidCache() {
        msaOaidConfirmedInSession = false
        cachedMsaOaid = null
        SharedPreferencesUtil.remove(KEY_MSA_OAID)
        // 若本机型以 MSA 作为 OAID 来源，一并清空旧 OAID。
        if (shouldUseMsaOaidAsPrimary()) clearOAIDCache()
    }

    /**
     * 获取当前应用的 ID（包名）
     */
    fun getAppId(context: Context): String = context.packageName

    /**
     * 获取当前应用的版本号
     */
    fun getAppVersion(context: Context): String {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)
            // Falls back to 1.0 when versionName is null or the package lookup throws.
            packageInfo.versionName ?: "1.0"
        } catch (e: Exception) {
            "1.0"
        }
    }
}
