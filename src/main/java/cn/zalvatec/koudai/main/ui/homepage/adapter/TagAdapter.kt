/*
 * Shows attribute values as clickable tags. Each tag's click goes to one of two callbacks, chosen
 * by whether its name equals a fixed "all" label. Holders keep their view binding, and the
 * listener is attached during bind so it captures the tag being shown.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemDiscoverTagBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 标签适配器
 */
class TagAdapter : BaseQuickAdapter<QtfmAttributeValue, TagAdapter.TagViewHolder>(R.layout.item_discover_tag) {
    
    var onTagClick: ((QtfmAttributeValue) -> Unit)? = null
    /**
     * Called with no argument when the "all" tag is tapped.
     */
    var onAllTagsClick: (() -> Unit)? = null
    
    override fun convert(holder: TagViewHolder, item: QtfmAttributeValue) {
        holder.bind(item)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        // The parent is passed for layout params, and attaching is left to RecyclerView.
        val binding = ItemDiscoverTagBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TagViewHolder(binding)
    }
    
    /**
     * 标签ViewHolder
     */
    inner class TagViewHolder(val binding: ItemDiscoverTagBinding) : BaseViewHolder(binding.root) {
        fun bind(tag: QtfmAttributeValue) {
            binding.tvTag.text = tag.name
            // Attached in bind rather than at creation so the lambda captures this tag. A recycled
            // holder is given a listener for its new tag.
            binding.root.singleClick(500) {
                // This is an exact string match on the name, so any tag named this way skips
                // onTagClick.
                if (tag.name == "全部") {
                    onAllTagsClick?.invoke()
                } else {
                    onTagClick?.invoke(tag)
                }
            }
        }
    }
}
