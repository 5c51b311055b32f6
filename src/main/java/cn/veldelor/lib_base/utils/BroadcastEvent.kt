/*
 * Holds an action and an optional untyped map. Each getter casts with as?, so a missing map, an
 * absent key or a value of another type gives null, and an Int stored under a key reads as null
 * through getLong.
 */
package cn.veldelor.lib_base.utils

/**
 * 类型安全的事件封装类
 * @param action 事件动作
 * @param data 事件数据
 */
data class BroadcastEvent(
    val action: String,
    val data: Map<String, Any?>? = null
) {
    // 便捷方法，安全地获取数据
    fun getString(key: String): String? = data?.get(key) as? String
    fun getInt(key: String): Int? = data?.get(key) as? Int
    fun getLong(key: String): Long? = data?.get(key) as? Long
    fun getFloat(key: String): Float? = data?.get(key) as? Float
    fun getDouble(key: String): Double? = data?.get(key) as? Double
    fun getBoolean(key: String): Boolean? = data?.get(key) as? Boolean
}
