/*
 * Shows a list of on-demand channels as hot-rank cards, each with a title, a score text and a
 * rounded cover image. View holders are created from view binding, and convert simply hands each
 * item to the holder's bind. The click listener is attached once per holder when it is created,
 * and it reads the position only when a click happens.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemDiscoverHotRankBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 热门排行适配器
 */
class HotRankAdapter : BaseQuickAdapter<QtfmChannelOnDemand, HotRankAdapter.HotRankViewHolder>(R.layout.item_discover_hot_rank) {
    
    /**
     * Receives the clicked item and its 1-based rank, which is the data index plus 1.
     */
    var onItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null
    
    override fun convert(holder: HotRankViewHolder, item: QtfmChannelOnDemand) {
        holder.bind(item)
    }
    
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): HotRankViewHolder {
        // The parent is passed so layout params resolve, but attachToRoot is false because
        // RecyclerView attaches item views itself.
        val binding = ItemDiscoverHotRankBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HotRankViewHolder(binding)
    }
    
    override fun onItemViewHolderCreated(viewHolder: HotRankViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The listener is set once here rather than in convert, so recycled holders keep a single
        // listener while the position is still looked up per click.
        viewHolder.itemView.singleClick(500) {
            // A holder being removed reports NO_POSITION, and the size check guards against data
            // that shrank. For example, index 0 gives rank 1.
            viewHolder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION && it < data.size }?.let {
                onItemClick?.invoke(data[it], it + 1)
            }
        }
    }
    
    /**
     * 热门排行ViewHolder
     */
    inner class HotRankViewHolder(val binding: ItemDiscoverHotRankBinding) : BaseViewHolder(binding.root) {
        fun bind(item: QtfmChannelOnDemand) {
            binding.tvTitle.text = item.title
            binding.tvHot.text = NumberToScoreConverter.convertToScore(item.popularity, item.id)
            // Uses the largest thumbnail present and falls back to smaller ones. The result is
            // null when thumbs is missing or all its sizes are null.
            val img = item.thumbs?.largeThumb ?: item.thumbs?.mediumThumb ?: item.thumbs?.smallThumb
            GlideUtil.loadImageWithRadius(binding.root.context, img, binding.ivCover, 8)
        }
    }
}
