/*
 * Shows a ranked list of on-demand channels, one view-binding row per item, numbered from its
 * adapter position. Each holder gets one debounced click listener when it is created, and convert
 * hands every item to the holder's bind. Clicks reach the host through onItemClick with the item
 * and a 1-based rank.
 */
package cn.zalvatec.koudai.main.ui.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemHotRankSearchBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HotRankAdapter : BaseQuickAdapter<QtfmChannelOnDemand, HotRankAdapter.HotRankViewHolder>(R.layout.item_hot_rank_search) {

    /**
     * Set by the host; it receives the clicked item and its position plus one, so the first row
     * reports 1. While it is null, clicks do nothing.
     */
    var onItemClick: ((QtfmChannelOnDemand, position: Int) -> Unit)? = null


    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): HotRankViewHolder {
        val binding = ItemHotRankSearchBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return HotRankViewHolder(binding)
    }

    override fun onItemViewHolderCreated(viewHolder: HotRankViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val itemView = viewHolder.itemView
        var delayTime = 500L
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val currentClickTime: Long = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = " + (currentClickTime - itemView.lastClickTime) + " delayTime = " + delayTime)
                // A click is accepted only if at least 500 ms have passed since the last click on
                // this view; a second tap 300 ms after the previous one is ignored.
                if (currentClickTime - itemView.lastClickTime >= delayTime) {
                    // 防止index越界
                    val adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < data.size) {
                        onItemClick?.invoke(data[adapterPosition], adapterPosition + 1)
                    }
                }
                // The time is stored on every tap, accepted or not, so a burst of taps under 500
                // ms apart keeps being ignored until a pause.
                itemView.lastClickTime = currentClickTime
            }
        })
    }
    override fun convert(holder: HotRankViewHolder, item: QtfmChannelOnDemand) {
        holder.bind(item)
    }

    inner class HotRankViewHolder(val binding: ItemHotRankSearchBinding) :
        BaseViewHolder(binding.root) {

        fun bind(item: QtfmChannelOnDemand) {
            with(binding) {
                // The rank label is 1-based, so the row at adapter position 0 shows 1.
                tvRank.text =( adapterPosition+1).toString()

                // The largest thumbnail that exists wins, falling back to smaller ones. The load
                // is skipped when all are null or the chosen URL is empty.
                val imageUrl = item.thumbs?.largeThumb
                    ?: item.thumbs?.mediumThumb
                    ?: item.thumbs?.smallThumb

                if (!imageUrl.isNullOrEmpty()) {
                    GlideUtil.loadImageWithRadius(root.context, imageUrl, ivCover, 8)
                }

                tvTitle.text = item.title
                tvDescription.text = item.description

                tvRating.text = "${item.star}分"
            }
        }
    }
}
