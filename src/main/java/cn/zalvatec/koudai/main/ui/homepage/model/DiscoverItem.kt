/*
 * Defines the rows of a discover list as a sealed set of items. Each item is tagged with a fixed
 * view type that a multi-type adapter reads through MultiItemEntity to choose a row layout. Title
 * rows carry default Chinese captions, the rank and tag rows each hold a whole list in one row,
 * and a recommend row wraps one QtfmChannelOnDemand.
 */
package cn.zalvatec.koudai.main.ui.homepage.model

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

import com.chad.library.adapter.base.entity.MultiItemEntity

sealed class DiscoverItem(
    override val itemType: Int
) : MultiItemEntity {

    /**
     * Each subclass passes one of these to the constructor as its itemType, so the values must
     * stay distinct.
     */
    companion object {
        const val TYPE_HOT_RANK_TITLE = 0
        const val TYPE_HOT_RANK_LIST = 1
        const val TYPE_TAG_LIST = 2
        const val TYPE_RECOMMEND_TITLE = 3
        const val TYPE_RECOMMEND_ITEM_SINGLE = 4
        const val TYPE_RECOMMEND_ITEM_SMALL = 5
        const val TYPE_RECOMMEND_ITEM_LARGE = 6
    }

    // 1. 人气推荐标题
    data class HotRankTitle(
        val title: String = "人气推荐"
    ) : DiscoverItem(TYPE_HOT_RANK_TITLE)

    // 2. 人气推荐列表数据
    data class HotRankListData(
        val items: List<QtfmChannelOnDemand>
    ) : DiscoverItem(TYPE_HOT_RANK_LIST)

    // 3. 标签列表数据
    data class TagListData(
        val tags: List<QtfmAttributeValue>
    ) : DiscoverItem(TYPE_TAG_LIST) {
        val allTags: List<QtfmAttributeValue>
            get() = tags
    }

    // 4. 猜你喜欢标题
    data class RecommendTitle(
        val title: String = "猜你喜欢"
    ) : DiscoverItem(TYPE_RECOMMEND_TITLE)

    // 5. 猜你喜欢单个item
    data class RecommendItemData(
        val item: QtfmChannelOnDemand
    ) : DiscoverItem(TYPE_RECOMMEND_ITEM_SINGLE)
}
