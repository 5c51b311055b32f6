/*
 * Keeps one state flow per album id, created on the first set or observe and starting at null.
 */
package cn.zalvatec.koudai.main.utils

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

/**
 * 各专辑是否在书架中的共享状态（专辑详情页与播放页同步）；未记录的专辑为 null。
 */
object BookshelfStateManager {
    private val states = ConcurrentHashMap<Long, MutableStateFlow<Boolean?>>()

    private fun state(albumId: Long) = states.getOrPut(albumId) { MutableStateFlow(null) }

    fun setBookshelfState(albumId: Long, added: Boolean) {
        state(albumId).value = added
    }

    fun updateBookshelfState(albumId: Long, added: Boolean) = setBookshelfState(albumId, added)

    /**
     * Reads without creating an entry; null means unknown.
     */
    fun getBookshelfState(albumId: Long): Boolean? = states[albumId]?.value

    /**
     * The initial null is filtered out, so observers wait for the first set; repeated equal values
     * are not sent again.
     */
    fun observe(albumId: Long): Flow<Boolean> = state(albumId).filterNotNull()
}
