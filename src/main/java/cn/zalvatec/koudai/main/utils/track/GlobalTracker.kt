/*
 * Sends tracking events under module "global" for the floating balls, the update popup and the ban
 * popup. Each public method passes its action-specific pairs to buildParams, which puts host_page
 * first and then the caller's pairs. The result goes to Tracker.trackExposure or
 * Tracker.trackClick. The update and ban helpers go through clk and exp rather than calling
 * Tracker directly. The nested objects hold the string values that callers pass as slot, status,
 * close type or trigger.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 全局类（module="global"）埋点工具：跨页面通用的悬浮球 / 弹窗入口。
 *
 * 参数中的 `host_page` 由 [buildParams] 自动注入，调用方只传各 action 独有字段即可。
 */
object GlobalTracker {

    // ========== cash_ball 悬浮球 ==========

    /**
     * cash_ball 悬浮球展示（曝光）。
     *
     * @param isLogin  是否已登录
     * @param slot     位置（[Slot.LEFT] / [Slot.RIGHT]）
     */
    fun cashBallShow(isLogin: Boolean, slot: String, hostPage: String? = null) {
        // The cash_ball show and click events send the same action and parameters and differ only
        // in the Tracker method: exposure here, click below.
        Tracker.trackExposure(
            module = "global",
            action = "cash_ball",
            params = buildParams(
                "is_login" to isLogin,
                "slot" to slot,
                hostPage = hostPage,
            )
        )
    }

    /**
     * cash_ball 悬浮球点击。
     *
     * @param isLogin  是否已登录
     * @param slot     位置（[Slot.LEFT] / [Slot.RIGHT]）
     */
    fun cashBallClick(isLogin: Boolean, slot: String, hostPage: String? = null) {
        Tracker.trackClick(
            module = "global",
            action = "cash_ball",
            params = buildParams(
                "is_login" to isLogin,
                "slot" to slot,
                hostPage = hostPage,
            )
        )
    }

    // ========== reward_ball 悬浮球 ==========

    /**
     * reward_ball 悬浮球展示。
     *
     * @param status  红包状态（[RedpackStage.UNOPENED] / [RedpackStage.OPENED]）
     * @param slot    位置（[Slot.LEFT] / [Slot.RIGHT]）
     */
    fun rewardBallShow(status: String, slot: String, hostPage: String? = null) {
        // Here status holds a red-packet stage from RedpackStage, not a request outcome, and it is
        // sent as an ordinary parameter.
        Tracker.trackExposure(
            module = "global",
            action = "reward_ball",
            params = buildParams(
                "status" to status,
                "slot" to slot,
                hostPage = hostPage,
            )
        )
    }

    /**
     * reward_ball 悬浮球点击。
     *
     * @param status  红包状态（[RedpackStage.UNOPENED] / [RedpackStage.OPENED]）
     * @param slot    位置（[Slot.LEFT] / [Slot.RIGHT]）
     */
    fun rewardBallClick(status: String, slot: String, hostPage: String? = null) {
        Tracker.trackClick(
            module = "global",
            action = "reward_ball",
            params = buildParams(
                "status" to status,
                "slot" to slot,
                hostPage = hostPage,
            )
        )
    }

    // ========== 通用快捷 clk / exp ==========

    /**
     * 全局点击埋点快捷方式（自动注入 `host_page`）。
     *
     * @param action  自定义 action 名
     * @param hostPage 覆盖自动获取的 host_page；为空或空白时取 [TrackContext] 的当前页面
     */
    fun clk(action: String, vararg params: Pair<String, Any?>, hostPage: String? = null) {
        // The vararg pairs are spread back into buildParams with *, and hostPage has to be passed
        // by name because it comes after the vararg.
        Tracker.trackClick(
            module = "global",
            action = action,
            params = buildParams(*params, hostPage = hostPage)
        )
    }

    /** 全局曝光埋点快捷方式（自动注入 `host_page`） */
    fun exp(action: String, vararg params: Pair<String, Any?>, hostPage: String? = null) {
        Tracker.trackExposure(
            module = "global",
            action = action,
            params = buildParams(*params, hostPage = hostPage)
        )
    }

    /** 构造带 `host_page` 的埋点参数。 */
    fun params(vararg pairs: Pair<String, Any?>, hostPage: String? = null): Map<String, Any?> =
        buildParams(*pairs, hostPage = hostPage)

    // ========== 更新模块（update）==========

    /** 更新弹窗曝光；[trigger] 取自 [UpdateTrigger]。 */
    fun trackUpdatePopupExposure(trigger: String, targetVersion: String, isForce: Boolean) =
        exp("update_popup", "trigger" to trigger, "is_force" to isForce, "target_version" to targetVersion)

    /** 立即更新按钮点击。 */
    fun trackUpdateNowClick(targetVersion: String, isForce: Boolean) =
        clk("update_now_btn", "is_force" to isForce, "target_version" to targetVersion)

    /** 跳过更新点击。 */
    fun trackUpdateIgnoreClick(targetVersion: String, isForce: Boolean) =
        clk("update_ignore_btn", "is_force" to isForce, "target_version" to targetVersion)

    // ========== 封禁弹窗 ==========

    /** 封禁弹窗「关闭」；[closeType] 取自 [CloseType]。 */
    fun trackBanPopupClose(closeType: String) =
        clk("ban_popup_close", "close_type" to closeType)

    /**
     * 悬浮球位置。
     */
    object Slot {
        // These are the values that the cash_ball and reward_ball show and click methods expect as
        // slot.
        const val LEFT = "left"
        const val RIGHT = "right"
    }

    /**
     * 红包状态。
     */
    object RedpackStage {
        /**
         * These are the values passed as status to the reward_ball show and click events.
         */
        const val UNOPENED = "unopened"
        const val OPENED = "opened"
    }

    /** 广告类型 */
    object AdType {
        const val SPLASH = "splash"
        const val BANNER = "banner"
        const val FEED = "feed"
        const val INTERSTITIAL = "interstitial"
    }

    /** 关闭类型取值 */
    object CloseType {
        const val BACK = "back"
        const val CONFIRM = "confirm"
        /**
         * ICON is sent as "x", not as "icon".
         */
        const val ICON = "x"
    }

    /** 更新弹窗触发场景 */
    object UpdateTrigger {
        /**
         * These are the values for the trigger parameter of trackUpdatePopupExposure.
         */
        const val LAUNCH = "launch"
        const val SETTING_CHECK = "setting_check"
    }

    internal fun buildParams(
        vararg pairs: Pair<String, Any?>,
        hostPage: String? = null,
    ): Map<String, Any?> {
        // A null or blank hostPage falls back to TrackContext.hostPage(). For example, hostPage =
        // " " is ignored, while "detail" is used as given.
        val resolvedHostPage = hostPage?.takeIf { it.isNotBlank() } ?: TrackContext.hostPage()
        // LinkedHashMap keeps insertion order, so host_page is the first entry in the map.
        return LinkedHashMap<String, Any?>().apply {
            put("host_page", resolvedHostPage)
            // putAll runs after host_page is set, so a caller pair keyed "host_page" replaces the
            // resolved value.
            putAll(pairs)
        }
    }

}
