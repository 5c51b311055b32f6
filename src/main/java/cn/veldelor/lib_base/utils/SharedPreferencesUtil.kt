package cn.veldelor.lib_base.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

/**
 * SharedPreferences 存储工具类 (Kotlin object 实现)
 *
 * 支持存储基本数据类型和字节数组，提供综合性管理功能：
 *  - 存储：单个键值对
 *  - 获取：带默认值的基本类型获取
 *  - 管理：删除单个/批量键、清空所有键值对
 *  - 字节处理：ByteArray与Base64字符串互转
 *
 * 使用前必须调用 [SharedPreferencesUtil.init] 初始化 Context
 */
object SharedPreferencesUtil {

    // Application Context 引用，初始化时通过 init 方法赋值
    private var appContext: Context? = null

    /**
     * 获取应用Context
     * @return 返回应用Context
     * @throws IllegalStateException 未初始化时抛出异常
     */
    private val context: Context
        get() = appContext ?: throw IllegalStateException("SharedPreferencesUtil not initialized. Call init() first.")

    // 默认SharedPreferences文件名
    private const val DEFAULT_PREF_NAME = "default_prefs"

    /**
     * 初始化方法，必须在应用启动时调用一次
     * @param context 传入的Context（会自动转换为Application Context）
     */
    fun init(context: Context) {
        // Stores the application context, so holding it in this object does not keep an Activity
        // alive; calling init again replaces it.
        appContext = context.applicationContext
    }

    /**
     * 获取默认SharedPreferences实例（内部使用）
     * @return 返回MODE_PRIVATE模式的SharedPreferences
     */
    private fun getDefaultSharedPreferences(): SharedPreferences {
        // Reads the context getter, so any accessor used before init throws IllegalStateException.
        return context.getSharedPreferences(DEFAULT_PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 获取指定文件名的SharedPreferences实例
     * @param prefName 自定义的SharedPreferences文件名
     * @return 返回MODE_PRIVATE模式的SharedPreferences
     */
    fun getMMKV(prefName: String): SharedPreferences {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
    }

    /**
     * 存入String类型数据
     * @param key 存储键名
     * @param value 要存储的字符串值
     * @note 使用异步apply提交
     */
    fun putString(key: String, value: String?) {
        // apply() writes to memory at once and to disk later, so a read right after sees the new
        // value, but a crash can drop the write.
        getDefaultSharedPreferences().edit().putString(key, value).apply()
    }

    /**
     * 获取String类型数据
     * @param key 存储键名
     * @param defaultValue 默认返回值（当键不存在时）
     * @return 存储的字符串 或 默认值（若存储的值为null则返回默认值）
     */
    fun getString(key: String, defaultValue: String = ""): String {
        // With a String default, Kotlin can only see getString as returning a nullable value, so
        // the elvis keeps the result non-null.
        return getDefaultSharedPreferences().getString(key, defaultValue) ?:
        defaultValue
    }

    /**
     * 存入Int类型数据
     * @param key 存储键名
     * @param value 要存储的整数值
     */
    fun putInt(key: String, value: Int) {
        getDefaultSharedPreferences().edit().putInt(key, value).apply()
    }

    /**
     * 获取Int类型数据
     * @param key 存储键名
     * @param defaultValue 默认返回值（默认为0）
     * @return 存储的整数 或 默认值
     */
    fun getInt(key: String, defaultValue: Int = 0): Int {
        return getDefaultSharedPreferences().getInt(key, defaultValue)
    }

    /**
     * 存入Long类型数据
     * @param key 存储键名
     * @param value 要存储的长整型值
     */
    fun putLong(key: String, value: Long) {
        getDefaultSharedPreferences().edit().putLong(key, value).apply()
    }

    /**
     * 获取Long类型数据
     * @param key 存储键名
     * @param defaultValue 默认返回值（默认为0）
     * @return 存储的长整型数 或 默认值
     */
    fun getLong(key: String, defaultValue: Long = 0): Long {
        return getDefaultSharedPreferences().getLong(key, defaultValue)
    }

    /**
     * 存入Float类型数据
     * @param key 存储键名
     * @param value 要存储的浮点数值
     */
    fun putFloat(key: String, value: Float) {
        getDefaultSharedPreferences().edit().putFloat(key, value).apply()
    }

    /**
     * 获取Float类型数据
     * @param key 存储键名
     * @param defaultValue 默认返回值（默认为0f）
     * @return 存储的浮点数 或 默认值
     */
    fun getFloat(key: String, defaultValue: Float = 0f): Float {
        return getDefaultSharedPreferences().getFloat(key, defaultValue)
    }

    /**
     * 存入Boolean类型数据
     * @param key 存储键名
     * @param value 要存储的布尔值
     */
    fun putBoolean(key: String, value: Boolean) {
        getDefaultSharedPreferences().edit().putBoolean(key, value).apply()
    }

    /**
     * 获取Boolean类型数据
     * @param key 存储键名
     * @param defaultValue 默认返回值（默认为false）
     * @return 存储的布尔值 或 默认值
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return getDefaultSharedPreferences().getBoolean(key, defaultValue)
    }

    /**
     * 存入字节数组类型数据
     * @param key 存储键名
     * @param value 要存储的字节数组
     * @note 内部使用Base64编码存储， null值将删除对应key
     */
    fun putBytes(key: String, value: ByteArray?) {
        if (value == null) {
            // Null removes the key, so getBytes then returns its default instead of an empty
            // array.
            remove(key)
        } else {
            // Base64.DEFAULT wraps lines, so the stored text holds newlines; decode with the same
            // flags.
            val base64 = Base64.encodeToString(value, Base64.DEFAULT)
            putString(key, base64)
        }
    }

    /**
     * 获取字节数组类型数据
     * @param key 存储键名
     * @param defaultValue 默认返回值（当键不存在或解码失败时返回）
     * @return 存储的字节数组 或 默认值
     */
    fun getBytes(key: String, defaultValue: ByteArray? = null): ByteArray? {
        val base64 = getString(key, "")
        // An empty stored string and a missing key both read as empty here, so an empty ByteArray
        // that was put reads back as defaultValue.
        return if (base64.isEmpty()) {
            defaultValue
        } else {
            try {
                Base64.decode(base64, Base64.DEFAULT)
            } catch (e: Exception) {
                // Malformed Base64 makes decode throw IllegalArgumentException; it is turned into
                // the default here, not passed to the caller.
                defaultValue
            }
        }
    }

    /**
     * 判断指定键是否存在
     * @param key 要检查的键名
     * @return true-存在；false-不存在
     */
    fun contains(key: String): Boolean {
        return getDefaultSharedPreferences().contains(key)
    }

    /**
     * 获取所有存储的键
     * @return 所有键名的集合
     */
    fun allKeys(): Set<String> {
        // The keys come from the map that getAll() returns; that map must not be changed, so copy
        // it before editing.
        return getDefaultSharedPreferences().all.keys
    }

    /**
     * 删除单个键值对
     * @param key 要删除的键名
     */
    fun remove(key: String) {
        getDefaultSharedPreferences().edit().remove(key).apply()
    }

    /**
     * 批量删除多个键值对
     * @param keys 要删除的键名集合（可变长参数）
     */
    fun remove(vararg keys: String) {
        // Every removal goes into one editor and is committed by a single apply, so the whole
        // batch lands together.
        getDefaultSharedPreferences().edit().apply {
            for (key in keys) {
                remove(key)
            }
        }.apply()
    }

    /**
     * 清空所有存储的数据
     * @note 使用apply异步提交
     */
    fun clearAll() {
        // Clears only the default file; files opened through getMMKV keep their data.
        getDefaultSharedPreferences().edit().clear().apply()
    }
}
