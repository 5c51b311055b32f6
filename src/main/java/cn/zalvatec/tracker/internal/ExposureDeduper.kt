/*
 * Accepts each sid, pid, eid and content id combination once, within a bounded memory; tryAcquire
 * and clear share one lock.
 */
package cn.zalvatec.tracker.internal

/**
 * 曝光本地去重：同一会话内同一内容只曝光一次（LRU 有界集合）。
 *
 * key = sid + pid + eid + content_id。无 content_id 的曝光按 sid+pid+eid 粒度去重。
 */
internal class ExposureDeduper(private val maxSize: Int = 5_000) {

    private val lock = Any()

    /**
     * The map is access-ordered, and each insert evicts the least recently used key once size
     * exceeds maxSize, so an evicted key is accepted again.
     */
    private val exposed = object : LinkedHashMap<String, Boolean>(
        maxSize.coerceAtLeast(16),
        0.75f,
        true,
    ) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Boolean>?): Boolean {
            return size > maxSize.coerceAtLeast(1)
        }
    }

    /**
     * 尝试记录一次曝光；已曝光过返回 false（应丢弃），首次返回 true。
     */
    fun tryAcquire(sid: String, pid: String, eid: String, contentId: String?): Boolean {
        // A null content id becomes empty and shares that key.
        val key = "$sid|$pid|$eid|${contentId.orEmpty()}"
        synchronized(lock) {
            if (exposed.containsKey(key)) return false
            exposed[key] = true
            return true
        }
    }

    fun clear() {
        synchronized(lock) { exposed.clear() }
    }
}
