/*
 * Holds the session id in an atomic reference and decides on rotation from the time saved at the
 * last background switch. The next foreground switch reads that time and clears it.
 */
package cn.zalvatec.tracker.internal

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * 会话管理:sid 在创建时生成;前台回切且离开超过 timeoutMs 则轮转 sid。
 *
 * - playerKeepsSession=true:[setPlayerActive]=true 时,onEnterBackground 忽略(不记时间戳),
 *   因此背景播放不会轮转会话;暂停后再切后台按常规 timeout 计。
 */
internal class SessionManager(
    private val sessionTimeoutMs: Long,
    private val playerKeepsSession: Boolean,
) {
    private val sidRef = AtomicReference(newSid())
    private val backgroundAt = AtomicLong(-1L)
    private val playerActive = AtomicBoolean(false)

    fun currentSid(): String = sidRef.get()

    fun isPlayerActive(): Boolean = playerActive.get()

    fun setPlayerActive(active: Boolean) {
        playerActive.set(active)
    }

    /** 进入后台。playerKeepsSession 且播放中时忽略,不记时间戳 → 不轮转 */
    fun onEnterBackground() {
        if (playerKeepsSession && playerActive.get()) {
            backgroundAt.set(-1L)
            return
        }
        backgroundAt.set(System.currentTimeMillis())
    }

    /** 进入前台。返回 true 表示 sid 已轮转 */
    fun onEnterForeground(): Boolean {
        // getAndSet clears the mark, so a foreground call with no background call before it
        // returns false. With a 30000 ms timeout, leaving at 1000 and returning at 32000 gives
        // 31000 > 30000 and rotates the sid. Returning at 31000 does not rotate it.
        val at = backgroundAt.getAndSet(-1L)
        if (at <= 0L) return false
        if (System.currentTimeMillis() - at > sessionTimeoutMs) {
            sidRef.set(newSid())
            return true
        }
        return false
    }

    companion object {
        fun newSid(): String {
            // Builds s_, then the current date in the default time zone as yyyyMMdd, then the
            // first 8 hex characters of a random UUID with its dashes removed.
            val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            val rand = UUID.randomUUID().toString().replace("-", "").take(8)
            return "s_${day}_$rand"
        }
    }
}
