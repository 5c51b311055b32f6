/*
 * Sends home-page tracking events under module "home": content card and module-more clicks,
 * search, cash and channel-tab clicks, the category popup's exposure and close, and the page view.
 * trackPV sets the current pid before reporting the view.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 首页埋点工具。
 */
object HomeTracker {

    /**
     * 内容卡片点击。
     */
    fun trackContentCardClick(
        rank: Int,
        bookId: String,
        moduleName: String?,
        channelName: String?
    ) {
        // moduleName may be sent as null, while channelName is turned into an empty string.
        Tracker.trackClick(
            module = "home",
            action = "content_card",
            params = mapOf(
                "book_id" to bookId,
                "rank" to rank,
                "module_name" to moduleName,
                "channel_name" to channelName.orEmpty(),
            )
        )
    }

    /** 首页 PV。 */
    fun trackPV() {
        // The pid is first stored in TrackContext, and then the PV is sent with the same
        // TrackPid.HOME.
        TrackContext.setPid(TrackPid.HOME)
        Tracker.trackPV(TrackPid.HOME)
    }

    /** 搜索框点击。 */
    fun trackSearchEntry() = Tracker.trackClick("home", "search_entry")

    /** 红包（领现金）入口点击。 */
    fun trackCashEntry() = Tracker.trackClick("home", "cash_entry")

    /** 频道 Tab 切换。 */
    fun trackChannelTab(channelName: String) =
        Tracker.trackClick("home", "channel_tab", mapOf("channel_name" to channelName))

    /** 「全部标签」弹窗曝光与关闭。 */
    fun popup_show() = Tracker.trackExposure("home", "category_popup")

    /**
     * The close click uses its own action name, category_popup_close, instead of the popup's
     * exposure action.
     */
    fun popup_close_click() = Tracker.trackClick("home", "category_popup_close")

    /** 模块「更多」入口点击。 */
    fun trackModuleMoreClick(moduleName: String, channelName: String?) {
        Tracker.trackClick(
            module = "home", action = "module_more",
            params = mapOf(
                "module_name" to moduleName,
                "channel_name" to channelName.orEmpty(),
            )
        )
    }

}
