/*
 * Singleton that builds one AdPlaybackCanShowGuardEngine from the repository's canShowAdPlayback
 * fetch, the current account's user id, the elapsed-realtime clock and a background scope, then
 * hands each engine decision to callers and logs it.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.os.SystemClock
import cn.veldelor.lib_base.net.NetLambdas
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.ad.api.AdPlaybackRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * canShowAdPlayback 决策入口，委托 [AdPlaybackCanShowGuardEngine] 处理。
 *
 * - 用户标识取自当前账号的 [UserManager.getUserIdString]。
 */
object AdPlaybackCanShowGuard {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the rest of this scope;
     * Dispatchers.IO keeps that work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * User id and clock are passed as lambdas, so each call reads current values rather than ones
     * captured when the object was created.
     */
    private val engine = AdPlaybackCanShowGuardEngine(
        fetchCanShow = AdPlaybackRepository()::canShowAdPlayback,
        currentUserId = { UserManager.getUserIdString() },
        elapsedRealtime = { SystemClock.elapsedRealtime() },
        scope = scope,
        fetchTimeoutMs = NetLambdas(2)(),
    )

    /** 当前决策；由引擎给出，并记录决策与当前 userId。 */
    internal suspend fun getDecision(): AdPlaybackCanShowDecision = engine.getDecision().also {
        // The user id is read again here, after the suspend call returns.
        LogCatUtils.d(
            "AdPlaybackCanShowGuard",
            "canShow 决策=$it userId=${UserManager.getUserIdString()}",
        )
    }
}
