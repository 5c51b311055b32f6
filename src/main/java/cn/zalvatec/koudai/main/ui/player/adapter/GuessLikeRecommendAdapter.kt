/*
 * Shows recommended albums in a staggered grid, mixing large and small card layouts.
 * getItemViewType chooses the layout from the position, and onCreateDefViewHolder inflates the
 * matching binding. The base adapter's layout ID is 0 because every view is built through view
 * binding. convert passes each item to the bind method of whichever holder type it gets. A click
 * listener is attached once per holder; it reads the holder's current position, drops clicks less
 * than 500 ms after the previous one, and reports the item with a 1-based position.
 */
package cn.zalvatec.koudai.main.ui.player.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.databinding.ItemPlayerLargeBinding
import cn.zalvatec.koudai.databinding.ItemPlayerSmallBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 猜你喜欢推荐适配器
 * 使用竖向瀑布流,根据位置选择 item 样式:
 * - 位置对4取余为0或3: 大图
 * - 其他位置: 小图
 */
class GuessLikeRecommendAdapter : BaseQuickAdapter<QtfmChannelOnDemand, BaseViewHolder>(0) {

    companion object {
        const val TYPE_SMALL = 1
        const val TYPE_LARGE = 2
    }

    var onItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: QtfmChannelOnDemand) {
        when (holder) {
            is SmallViewHolder -> holder.bind(item)
            is LargeViewHolder -> holder.bind(item)
        }
    }

    /**
     * Positions whose remainder when divided by 4 is 0 or 3 are large, and all others are small.
     * Positions 0 to 7 therefore give large, small, small, large, large, small, small, large. The
     * `else` branch of the inner `when` is never reached, because remainder 0 is handled first.
     */
    override fun getItemViewType(position: Int): Int {
        // 4的倍数显示大图, 否则按余数选择
        return if (position % 4 == 0) {
            TYPE_LARGE
        } else {
            when (position % 4) {
                1 -> TYPE_SMALL
                2 -> TYPE_SMALL
                3 -> TYPE_LARGE
                else -> TYPE_SMALL
            }
        }
    }

    /**
     * Any view type other than the two defined here goes to the base adapter's own creation.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TYPE_LARGE -> {
                val binding = ItemPlayerLargeBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                LargeViewHolder(binding)
            }
            TYPE_SMALL -> {
                val binding = ItemPlayerSmallBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SmallViewHolder(binding)
            }
            else -> super.onCreateDefViewHolder(parent, viewType)
        }
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, i: Int) {
        super.onItemViewHolderCreated(viewHolder, i)
        // The listener is set when the holder is created, not when it is bound. It therefore reads
        // adapterPosition at click time, so the reported item matches what the row shows after
        // items move or are removed.
        viewHolder.itemView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - it.getLastClickTime()} delayTime = ${500}")
            if (currentTimeMillis - it.getLastClickTime() >= 500) {
                val position = viewHolder.adapterPosition
                // A holder that is being removed or waiting for layout reports NO_POSITION, and
                // data may have shrunk since then. Both cases are ignored so that data[position]
                // stays in bounds.
                if (position != RecyclerView.NO_POSITION && position < data.size) {
                    onItemClick?.invoke(
                        data[position],
                        position + 1
                    )
                }
            }
            // The time is stored even when the click was dropped, so each tap restarts the 500 ms
            // window.
            it.setLastClickTime(currentTimeMillis)

        }
    }

    /**
     * Clearing isFullSpan keeps large cards in a single column. The size difference between cards
     * comes only from their layouts. Layout params of any other type are left unchanged.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // 瀑布流中所有 item 都不占满整行
        try {
            val layoutParams = holder.itemView.layoutParams
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = false
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    /**
     * 大图视图持有者
     */
    inner class LargeViewHolder(private val binding: ItemPlayerLargeBinding) :
        BaseViewHolder(binding.root) {

        /**
         * The description is cut to its first 30 characters, and blank text shows the placeholder.
         * The rating text comes from NumberToScoreConverter using popularity and ID. The cover
         * uses the first non-null thumbnail among large, medium and small. A non-null but empty
         * large thumbnail ends the chain, so no image is loaded for that item.
         */
        fun bind(album: QtfmChannelOnDemand) {
            with(binding) {
                categoryText.text = PublicUtils.formatCategory(album)
                titleText.text = album.title

                // 简介最多显示30个字符
                val description = album.description.take(30)
                descriptionText.text = if (description.isBlank()) "暂无简介" else description

                // 评分
                val rating = album.star
                val prevalue = NumberToScoreConverter.convertToScore(album.popularity, album.id)
                ratingText.text = prevalue

                // 加载封面
                val coverUrl = album.thumbs?.largeThumb ?: album.thumbs?.mediumThumb
                ?: album.thumbs?.smallThumb
                if (!coverUrl.isNullOrEmpty()) {
                    GlideUtil.loadImageWithRadius(
                        binding.ivCover.context,
                        coverUrl,
                        binding.ivCover,
                        8,
                        8,
                        0,
                        0
                    )
                }
            }
        }
    }

    /**
     * 小图视图持有者
     */
    inner class SmallViewHolder(private val binding: ItemPlayerSmallBinding) :
        BaseViewHolder(binding.root) {

        /**
         * Fills the small card exactly as LargeViewHolder.bind fills the large one; only the
         * binding type differs.
         */
        fun bind(album: QtfmChannelOnDemand) {
            with(binding) {
                categoryText.text = PublicUtils.formatCategory(album)
                titleText.text = album.title

                // 简介最多显示30个字符
                val description = album.description.take(30)
                descriptionText.text = if (description.isBlank()) "暂无简介" else description

                // 评分
                val rating = album.star
                val prevalue = NumberToScoreConverter.convertToScore(album.popularity, album.id)
                ratingText.text = prevalue

                // 加载封面
                val coverUrl = album.thumbs?.largeThumb ?: album.thumbs?.mediumThumb
                ?: album.thumbs?.smallThumb
                if (!coverUrl.isNullOrEmpty()) {
                    GlideUtil.loadImageWithRadius(
                        binding.ivCover.context,
                        coverUrl,
                        binding.ivCover,
                        8,
                        8,
                        0,
                        0
                    )
                }
            }
        }
    }
}
