package cn.zalvatec.koudai.main.ui.homepage.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 首页推荐数据模型
 * 支持三种类型：大卡片、普通卡片、小卡片
 */
data class RecommendItem(
    val id: String,
    val albumId: Long,
    val category: String, // 分类
    val title: String, // 标题
    val description: String, // 描述
    val rating: Float, // 评分
    val coverImageUrl: String? = null, // 封面图片URL
    val coverImageResId: Int? = null, // 封面图片资源ID
    val coinAmount: Int? = null, // 金币数量
    val hasConvertCash: Boolean = false, // 是否可以转换为现金
    override val itemType: Int, // 卡片类型（从0开始：0=普通卡片, 1=大卡片, 2=小卡片）
) : MultiItemEntity {
    /**
     * itemType must hold one of these values; the multi-type adapter picks the card layout by it,
     * so a value without a registered layout has nothing to render.
     */
    companion object {
        /**
         * Numbering starts at zero and does not follow the large/normal/small order given in the
         * class description.
         */
        const val TYPE_NORMAL = 0 // 普通卡片
        const val TYPE_LARGE = 1 // 大卡片
        const val TYPE_SMALL = 2 // 小卡片
    }
}
