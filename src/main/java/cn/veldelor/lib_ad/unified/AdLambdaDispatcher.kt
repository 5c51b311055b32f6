/*
 * Function object switched by mode: mode 0 turns a reward-video cache key into a new empty
 * thread-safe ad list, and any other mode renders a map entry as key=value.
 */
package cn.veldelor.lib_ad.unified

import java.util.concurrent.CopyOnWriteArrayList

/**
 * mode 0：为缓存 Key 创建新的缓存列表；其余模式：将 Map.Entry 格式化为 "key=value"。
 */
class AdLambdaDispatcher(private val mode: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (mode) {
            0 -> {
                // The cast only checks the type and the key is not stored; any other argument type
                // throws ClassCastException.
                p1 as GroMoreRewardVideoAdImpl.CacheKey
                CopyOnWriteArrayList<GroMoreRewardVideoAdImpl.CachedAd>()
            }
            else -> {
                val e = p1 as Map.Entry<*, *>
                "${e.key}=${e.value}"
            }
        }
    }
}
