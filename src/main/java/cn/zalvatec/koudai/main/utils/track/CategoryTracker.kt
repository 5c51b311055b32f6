package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 频道页埋点工具 (Category Tracker)
 * 负责追踪频道页的 PV 以及内容卡片点击行为
 */
object CategoryTracker {

    // ==================== 点击 ====================

    /**
     * 频道页 - 内容卡片点击
     * @param rank 卡片位置顺序
     * @param bookId 书籍ID
     * @param channelName 频道名称
     * @param subcategoryName 子分类名称
     */
    fun sendContentCardClick(rank: Int, bookId: String, channelName: String?, subcategoryName: String?) {
        // Null channel or subcategory names are sent as empty strings, so every key is always
        // present.
        Tracker.trackClick("category", "content_card", mapOf(
            "book_id" to bookId,
            "rank" to rank,
            "channel_name" to (channelName ?: ""),
            "subcategory_name" to (subcategoryName ?: "")
        ))
    }

    /**
     * 点击内容卡片
     */
    fun contentCardClick(
        bookId: String,
        rank: Int,
        channelName: String? = null,
        subcategoryName: String? = null
    ) = sendContentCardClick(rank, bookId, channelName, subcategoryName)

    // ==================== PageType 常量 ====================

    object PageType {
        // Values for pageType: MAIN is the channel home, LIST a category list.
        const val MAIN = "main"
        const val LIST = "list"
    }

    /**
     * 频道页 PV
     * @param pageType 页面类型 (main=频道首页, list=分类列表)
     * @param sourceModule 来源模块
     * @param listTitle 跳转页标题名称
     * @param categoryName 分类名称
     */
    fun pv(
        pageType: String,
        sourceModule: String? = null,
        listTitle: String? = null,
        categoryName: String? = null
    ) {
        // Sets the current page id before the PV is sent, so later events and crash reports read
        // "category".
        TrackContext.setPid("category")
        Tracker.trackPV("category", mapOf(
            "page_type" to pageType,
            "source_module" to (sourceModule ?: ""),
            "list_title" to (listTitle ?: ""),
            "category_name" to (categoryName ?: "")
        ))
    }
}
