/*
 * Holds one ranked entry's display data; the cover comes from either a URL or a local resource id,
 * and both are nullable.
 */
package cn.zalvatec.koudai.main.ui.homepage.model

data class HotRankItem(
    val id: String,
    val albumId: Long,
    val rank: Int,              // 排名（1, 2, 3...）
    val title: String,          // 标题
    val description: String,    // 描述
    val rating: Float,          // 评分（如 4.9）
    val coverImageUrl: String? = null,  // 封面图URL
    val coverImageResId: Int? = null    // 或本地资源ID
)
