/*
 * Shows a list of channel items as a ranked list. The base adapter builds each holder through view
 * binding in onCreateDefViewHolder and attaches one click listener per holder in
 * onItemViewHolderCreated. convert passes every item to the holder's bind, which fills in rank,
 * title, cover, category and creator, and popularity. The rank is always the holder's position
 * plus one, in both the view and the click callback.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemRecommendSingleBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AllHotRankAdapter :
    BaseQuickAdapter<QtfmChannelOnDemand, AllHotRankAdapter.HotRankViewHolder>(
        R.layout.item_recommend_single
    ) {

    // 点击事件回调，返回被点击的 item 数据和排名（位置 + 1）
    var onItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun convert(holder: HotRankViewHolder, item: QtfmChannelOnDemand) {
        holder.bind(item)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): HotRankViewHolder {
        val binding = ItemRecommendSingleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return HotRankViewHolder(binding)
    }

    override fun onItemViewHolderCreated(viewHolder: HotRankViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The listener is attached once per holder, not on each bind, so it reads the position at
        // click time and stays correct after the holder is reused.
        viewHolder.itemView.singleClick(500L) {
            val position = viewHolder.adapterPosition
            // adapterPosition is NO_POSITION while a layout change is pending, and the size check
            // stops data[position] from going out of range after items are removed.
            if (position != RecyclerView.NO_POSITION && position < data.size) {
                onItemClick?.invoke(data[position], position + 1)
            }
        }
    }

    inner class HotRankViewHolder(
        private val binding: ItemRecommendSingleBinding
    ) : BaseViewHolder(binding.root) {

        @SuppressLint("SetTextI18n")
        fun bind(item: QtfmChannelOnDemand) {
            // 设置排名
            binding.rankText.visibility = View.GONE
            binding.rankText.text = (position + 1).toString()

            // Only the first three positions get their own background. For example, position 5
            // shows "6" on icon_hot_rank4.
            when (position) {
                0 -> binding.rankText.setBackgroundResource(R.drawable.icon_hot_rank1)
                1 -> binding.rankText.setBackgroundResource(R.drawable.icon_hot_rank2)
                2 -> binding.rankText.setBackgroundResource(R.drawable.icon_hot_rank3)
                else -> binding.rankText.setBackgroundResource(R.drawable.icon_hot_rank4)
            }

            // 设置标题
            binding.titleText.text = item.title

            // 加载封面
            val coverUrl = item.thumbs?.largeThumb
                ?: item.thumbs?.mediumThumb
                ?: item.thumbs?.smallThumb
            GlideUtil.loadImageWithRadius(
                binding.root.context,
                coverUrl,
                binding.ivCover,
                8
            )

            // 设置分类和创作者；没有分类时只显示"未知"
            val category = item.attributes.firstOrNull()?.name ?: ""
            val creator = item.podcasters.firstOrNull()?.nickname ?: "未知"
            // With category "History" and creator "A", the text is "History·A". With no podcaster
            // it is "History·未知". With no attributes it is "未知", whatever the creator.
            binding.categoryCreatorText.text = if (category.isNotEmpty()) "$category·$creator" else "未知"

            // 设置热度
            binding.hotText.text = NumberToScoreConverter.convertToScore(item.popularity, item.id)
        }
    }
}
