/*
 * Sends withdraw-page events to Tracker under one PID: page views, clicks and exposures with small
 * parameter maps, and system results through trackSys with category withdraw. Optional values go
 * into the map only when non-null, so a missing amount or reason leaves its key out instead of
 * sending null. The only state is the last success-popup amount and WeChat-auth flag, written by
 * recordWithdrawAmount and read by the later success clicks. Several functions only forward to
 * another one and return the same values.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 领现金 / 提现页埋点工具（page = "withdraw"）。
 *
 * ab_group 取值见 [abGroup]（新提现流程为 B），flow 取值见 [flowTag]。
 */
object WithdrawTracker {

    private const val PID = TrackPid.WITHDRAW

    /** 最近一次提现成功弹窗的金额与微信授权状态，供其后续点击沿用。 */
    @Volatile
    private var lastAmount = 0.0
    @Volatile
    private var lastWxAuthorized = false

    // ==================== PV ====================

    /** 页面 PV；[pageType] 为 task / record / cashout_progress，[taskCardChain] 仅任务页有值。 */
    fun pv(pageType: String, taskCardChain: Boolean? = null) {
        // Both PV functions set TrackContext to this PID before sending.
        TrackContext.setPid(PID)
        Tracker.trackPV(PID, buildMap<String, Any> {
            put("page_type", pageType)
            // task_card_chain is left out when null, which is how non-task pages are sent.
            taskCardChain?.let { put("task_card_chain", it) }
        })
    }

    /** 提现页 PV，带流程与新人标记。 */
    fun reportPv(pageType: String, flowType: String, isNewcomer: Boolean) {
        TrackContext.setPid(PID)
        // Unlike pv, this always sends flow and is_newcomer and never sends task_card_chain.
        Tracker.trackPV(PID, mapOf("page_type" to pageType, "flow" to flowType, "is_newcomer" to isNewcomer))
    }

    // ==================== 分组 ====================

    fun abGroup(isNewFlow: Boolean): String = if (isNewFlow) "B" else "A"

    /**
     * abGroupOf and getABGroup only forward to abGroup; for example, true gives "B".
     */
    fun abGroupOf(isNewFlow: Boolean): String = abGroup(isNewFlow)

    fun getABGroup(isNewFlow: Boolean): String = abGroup(isNewFlow)

    /**
     * flowTag pairs with abGroup: true gives "new" with B, and false gives "old" with A.
     */
    fun flowTag(isNewFlow: Boolean): String = if (isNewFlow) "new" else "old"

    /**
     * Forwards to flowTag, so both always return the same value.
     */
    fun flowTypeOf(isNewFlow: Boolean): String = flowTag(isNewFlow)

    // ==================== 任务页 ====================

    /** 通用元素点击；[coinAmount] 为该元素对应的金币数（宝箱领取 / 看视频）。 */
    fun trackClick(element: String, coinAmount: Int? = null) =
        Tracker.trackClick(PID, element, coinAmount?.let { mapOf("coin_amount" to it) })

    /** 不带参数的元素点击（如 reserve：签到提醒）。 */
    fun track(element: String) = Tracker.trackClick(PID, element)

    /** 任务卡按钮点击；[dotZone] 为任务位（daily_audiobook / video）。 */
    fun trackTaskClick(dotZone: String) = Tracker.trackClick(PID, "task_btn", mapOf("dot_zone" to dotZone))

    /** 任务页各模块的提现入口点击；[entry] 为模块（audiobook_cash / newbie_redpack）。 */
    fun trackWithdrawClick(entry: String) = Tracker.trackClick(PID, "withdraw_btn", mapOf("entry" to entry))

    /** 宝箱弹窗曝光；[stage] 为 reward / countdown_end。 */
    fun trackTreasureChestDialogShow(stage: String, currentIndex: Int, totalCount: Int, rewardAmount: Int) =
        Tracker.trackExposure(PID, "treasure_popup", mapOf(
            "stage" to stage, "current_index" to currentIndex, "total_count" to totalCount, "coin_amount" to rewardAmount,
        ))

    fun trackTreasureChestDialogClose(stage: String) =
        Tracker.trackClick(PID, "treasure_popup_close", mapOf("stage" to stage))

    /**
     * The claim reports only the coin amount, without the stage.
     */
    fun trackTreasureChestDialogClaim(rewardAmount: Int) =
        Tracker.trackClick(PID, "treasure_popup_claim", mapOf("coin_amount" to rewardAmount))

    /** 金币兑换现金结果弹窗曝光；[result] 为 success / insufficient。 */
    fun trackConvertCashResult(result: String, exchangedCents: Long?, coinsNeeded: Int?) =
        Tracker.trackExposure(PID, "exchange_result_popup", buildMap<String, Any> {
            // Null cents or coins are left out; for example, insufficient with coinsNeeded 300
            // sends only result and coins_needed.
            put("result", result)
            exchangedCents?.let { put("exchanged_cents", it) }
            coinsNeeded?.let { put("coins_needed", it) }
        })

    /** 兑换限制弹窗曝光；两个金额只会有一个非空。 */
    fun trackExchangeRestrictionShow(result: String, successAmount: Double?, insufficientAmount: Double?) =
        Tracker.trackExposure(PID, "exchange_popup", buildMap<String, Any> {
            put("result", result)
            successAmount?.let { put("exchange_amount", it) }
            insufficientAmount?.let { put("insufficient_amount", it) }
        })

    /** 金币兑换接口结果；失败时带 [failReason]。 */
    fun trackExchangeResult(
        result: String,
        exchangeAmount: Double? = null,
        coinBalance: Long? = null,
        failReason: String? = null,
    ) = Tracker.trackSys("withdraw", "exchange", result, buildMap<String, Any> {
        // When only result is given, trackSys gets an empty map; PID is passed last as its page.
        exchangeAmount?.let { put("exchange_amount", it) }
        coinBalance?.let { put("coin_balance", it) }
        failReason?.let { put("fail_reason", it) }
    }, PID)

    /** 听书现金弹窗曝光；[stage] 为 before_video / after_video。 */
    fun trackShown(stage: String, cashAmount: Double) =
        Tracker.trackExposure(PID, "cash_reward_popup", mapOf("stage" to stage, "cash_amount" to cashAmount))

    /** 听书现金弹窗确认按钮。 */
    fun trackConfirm(stage: String, cashAmount: Double) =
        Tracker.trackClick(PID, "cash_reward_confirm", mapOf("stage" to stage, "cash_amount" to cashAmount))

    // ==================== 提现页 ====================

    /** 解锁提现按钮（签到 / 看视频）点击。 */
    fun trackWithdrawClick(amount: Double, type: String, flowTag: String) =
        Tracker.trackClick(PID, "cashout_unlock_btn", mapOf("amount" to amount, "type" to type, "flow" to flowTag))

    /** 手动选择提现档位。 */
    fun trackCashoutAmount(amount: Double, unlockType: String, isLocked: Boolean, isNewFlow: Boolean) =
        Tracker.trackClick(PID, "cashout_amount", mapOf(
            "amount" to amount, "unlock_type" to unlockType, "is_locked" to isLocked, "ab_group" to abGroup(isNewFlow),
        ))

    /** 提现接口结果。 */
    fun trackSysResult(status: String, amount: Double, abGroup: String, errorCode: String?) =
        Tracker.trackSys("withdraw", "cashout", status, buildMap<String, Any> {
            // status becomes the sys result, and ab_group is sent as the ready string, such as the
            // output of abGroup.
            put("amount", amount)
            put("ab_group", abGroup)
            errorCode?.let { put("error_code", it) }
        }, PID)

    /** 提现进度页的提现结果；失败时带 [reason]。 */
    fun trackWithdrawResult(status: String, amount: Double, reason: String? = null) =
        Tracker.trackSys("withdraw", "cashout", status, buildMap<String, Any> {
            // Same sys category and action as trackSysResult, but with error_msg instead of
            // error_code and no ab_group.
            put("amount", amount)
            reason?.let { put("error_msg", it) }
        }, PID)

    /** 提现失败弹窗的按钮（confirm / close），[reason] 为 need_signin / need_video。 */
    fun trackConfirm(action: String, reason: String) =
        Tracker.trackClick(PID, "cashout_fail_$action", mapOf("reason" to reason))

    /** 记下提现成功弹窗的金额与授权状态（弹窗建立时调用）。 */
    fun recordWithdrawAmount(amount: Double, wxAuthorized: Boolean) {
        // Also called by trackCashoutSuccessExposure; the values are kept until the next call.
        lastAmount = amount
        lastWxAuthorized = wxAuthorized
    }

    /** 提现成功弹窗曝光。 */
    fun trackCashoutSuccessExposure(amount: Double, wxAuthorized: Boolean) {
        // Recorded before the exposure, so the success clicks after the popup send the same
        // authorization state.
        recordWithdrawAmount(amount, wxAuthorized)
        Tracker.trackExposure(PID, "cashout_success_popup", mapOf("amount" to amount, "wx_authorized" to wxAuthorized))
    }

    /** 提现成功弹窗的按钮（speedup / do_task / close）。 */
    fun trackCashoutSuccessClick(action: String, amount: Double) =
        Tracker.trackClick(PID, "cashout_success_$action", mapOf("amount" to amount, "wx_authorized" to lastWxAuthorized))

    /** 同上，金额缺省时沿用 [recordWithdrawAmount] 记下的。 */
    fun trackAction(action: String, amount: Double = lastAmount) = trackCashoutSuccessClick(action, amount)

    /** 提现记录页的规则按钮、规则弹窗曝光与关闭（confirm / x）。 */
    fun ruleButtonClick() = Tracker.trackClick(PID, "rule_btn")

    fun rulePopupExposure() = Tracker.trackExposure(PID, "rule_popup")

    fun ruleClose(closeType: String) = Tracker.trackClick(PID, "rule_popup_close", mapOf("close_type" to closeType))

    /** 20 元签到提现弹窗关闭。 */
    fun signin20Close() = Tracker.trackClick(PID, "withdraw20_signin_close")
}
