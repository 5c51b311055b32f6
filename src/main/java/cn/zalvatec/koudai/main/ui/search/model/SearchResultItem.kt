/*
 * Holds one search result row for a multi-type list adapter, where itemType chooses the small or
 * large layout and defaults to small.
 */
package cn.zalvatec.koudai.main.ui.search.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SearchResultItem(
    val id: String,
    val albumId: String,
    val category: String,
    val title: String,
    val description: String,
    val rating: Float,
    val coverImageUrl: String? = null,
    val isNew: Boolean = false,
    override val itemType: Int = TYPE_SMALL
) : MultiItemEntity {
    companion object {
        const val TYPE_SMALL = 0
        const val TYPE_LARGE = 1
    }
}
