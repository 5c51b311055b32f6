/*
 * Shows recommended albums through BaseQuickAdapter, which holds the item list in data. Each row
 * is inflated with view binding in onCreateDefViewHolder and filled from an album in convert. A
 * click handler is attached once per holder when it is created and looks up the holder's current
 * position at tap time. The tapped album and its 1-based position are sent out through
 * onItemClick.
 */
package cn.zalvatec.koudai.main.ui.player.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemGuessLikeAlbumBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PublicUtils

/**
 * 相似推荐Adapter
 */
class SimilarRecommendAdapter :
    BaseQuickAdapter<QtfmChannelOnDemand, SimilarRecommendAdapter.ViewHolder>(R.layout.item_guess_like_album) {

    /**
     * Receives the tapped album and its 1-based position.
     */
    var onItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null

    override fun convert(holder: ViewHolder, item: QtfmChannelOnDemand) {
        holder.bind(item)
    }
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGuessLikeAlbumBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * The listener is attached once per holder, not on each bind. Because it reads adapterPosition
     * when the tap happens, a recycled holder reports the item it currently shows.
     */
    override fun onItemViewHolderCreated(viewHolder: ViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.itemView.singleClick(500L) {

            val position = viewHolder.adapterPosition
            // A holder being removed, or one whose data changed before the next layout, has no
            // position, so the tap is ignored. The check below also guards against reading past
            // the end of data.
            if (position == RecyclerView.NO_POSITION) return@singleClick
            if (position < data.size) {
                onItemClick?.invoke(data[position], position + 1)
            }
        }
    }
    inner class ViewHolder(val binding: ItemGuessLikeAlbumBinding)
        : BaseViewHolder(binding.root) {

        fun bind(album: QtfmChannelOnDemand) {
            with(binding) {
                // 设置标题
                tvTitle.text = album.title

                // 设置简介
                tvIntro.text = album.description

                // 设置分类
                val category = PublicUtils.getCategory(album)
                tvCategory.text = category

                // 设置状态
                val status = if (album.isFinished == 1) "已完结" else "连载中"
                val rating = if (album.star > 0) {
                    String.format("%.1f分", album.star.toFloat())
                } else {
                    ""
                }
                // Only the status is displayed, with a leading separator dot.
                tvStatusAndRating.text = "·${status}"

                // 设置热度
                val popularity = NumberToScoreConverter.convertToScore(album.popularity,album.id)
                tvHot.text = popularity

                tvSource.text = "蜻蜓FM"
                //封面
                val imageUrl =
                    album.thumbs?.largeThumb ?: album.thumbs?.mediumThumb ?: album.thumbs?.smallThumb
                // When no thumbnail URL is present, no image load is started.
                if (!imageUrl.isNullOrEmpty()) {
                    GlideUtil.loadImageWithRadius(
                        binding.root.context, imageUrl, binding.ivCover, 8
                    )
                }

            }
        }

    }
}
