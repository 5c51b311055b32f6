/*
 * Lays out search results as alternating small and large channel cards in a staggered grid.
 * getItemViewType picks the card type from the item's index, onCreateDefViewHolder inflates the
 * matching binding, and convert routes each item to that holder's bind. Data rows share the grid
 * columns while any other position spans the full width, and SpacingItemDecoration insets the
 * columns and rows. Clicks are debounced per view and reported through onItemClick with a 1-based
 * position.
 */
package cn.zalvatec.koudai.main.ui.search.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.databinding.ItemRecommendLargeBinding
import cn.zalvatec.koudai.databinding.ItemRecommendSmallBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The layout id 0 is never inflated here, because onCreateDefViewHolder builds every holder from a
 * binding.
 */
class SearchResultAdapter : BaseQuickAdapter<QtfmChannelOnDemand, BaseViewHolder>(0) {
    /**
     * Receives the clicked item and its adapter position plus one; if it is unset, clicks do
     * nothing.
     */
    var onItemClick: ((QtfmChannelOnDemand, position: Int) -> Unit)? = null
    companion object {
        const val TYPE_SMALL = 0
        const val TYPE_LARGE = 1
    }

    /**
     * Positions outside the data list keep the base adapter's type. Data rows alternate by index,
     * so 0, 2 and 4 get TYPE_SMALL and 1 and 3 get TYPE_LARGE.
     */
    override fun getItemViewType(position: Int): Int {
        // 先做越界检查
        if (position < 0 || position >= super.data.size) {
            // 越界时交给父类处理
            return super.getItemViewType(position)
        }
        // 偶数位置小卡片，奇数位置大卡片
        return if (position % 2 == 0) TYPE_SMALL else TYPE_LARGE
    }

    final override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TYPE_SMALL -> {
                val binding = ItemRecommendSmallBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SmallViewHolder(binding)
            }

            TYPE_LARGE -> {
                val binding = ItemRecommendLargeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                LargeViewHolder(binding)
            }

            else -> {
                val binding = ItemRecommendSmallBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SmallViewHolder(binding)
            }
        }
    }


    final override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val itemView = viewHolder.itemView
        var delayTime = 500L
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentClickTime: Long = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = " + (currentClickTime - itemView.lastClickTime) + " delayTime = " + delayTime)
                // This is the same 500 ms guard as the rank list. The stored time updates on every
                // tap, so taps closer together than 500 ms keep being dropped.
                if (currentClickTime - itemView.lastClickTime >= delayTime) {
                    // 防止index越界
                    val adapterPosition = viewHolder.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) when the holder has no position,
                    // and this check rejects that along with any index past the end of the list.
                    if (adapterPosition >= 0 && adapterPosition < data.size) {
                        val item = data[adapterPosition]
                        onItemClick?.invoke(item, adapterPosition+1)
                    }
                }
                itemView.lastClickTime = currentClickTime
            }
        })
    }
    /**
     * Under a StaggeredGridLayoutManager, data rows occupy one column and every other position
     * stretches across all spans.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            if (holder.adapterPosition !=RecyclerView.NO_POSITION && holder.adapterPosition >= 0 && holder.adapterPosition < data.size) {
                layoutParams.isFullSpan = false // 数据项 -> 不占满
            } else {
                layoutParams.isFullSpan = true // 其他 -> 占满整行
            }
        }
    }
    override fun convert(holder: BaseViewHolder, item: QtfmChannelOnDemand) {
        // Binding is skipped when the holder's position falls outside the data list; holders of
        // any other class bind nothing.
        val position = holder.adapterPosition
        if (position >= 0 && position < this.data.size) {
            when (holder) {
                is SmallViewHolder -> holder.bind(item)
                is LargeViewHolder -> holder.bind(item)
            }
        }
    }
    /**
     * Splits the spacing between neighbouring columns: spanIndex 0 gets a right inset and every
     * other span gets a left inset, each half of spacing.
     */
    class SpacingItemDecoration(
        private val spanCount: Int = 2,
        private val spacing: Int = 8.dp()
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            //限制分配间距的范围：只在确认位置有效时执行逻辑
            val position = parent.getChildAdapterPosition(view)
            // 无效位置不处理
            if (position < 0) return

            val layoutParams =
            view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
            val spanIndex = layoutParams.spanIndex

            // With the default 8 dp, each side gets 4 dp, giving an 8 dp gap between columns and
            // none at the outer edges. An odd spacing loses one pixel to integer division.
            val half = spacing / 2
            outRect.left = if (spanIndex == 0) 0 else half
            outRect.right = if (spanIndex == 0) half else 0
            // The first spanCount positions get no top inset. From position 2 onward (with the
            // default spanCount), each item is pushed down by spacing.
            if (position >= spanCount) outRect.top = spacing
        }
    }
    inner class SmallViewHolder(val binding: ItemRecommendSmallBinding) :
        BaseViewHolder(binding.root) {
        fun bind(item: QtfmChannelOnDemand) {
            LogCatUtils.longLog("搜索结果"," "+item)
            with(binding) {
                categoryText.text =PublicUtils.formatCategory(item)
                titleText.text = item.title ?: ""
                // Only the text after the first comma is shown. If there is no comma,
                // substringAfter returns the whole description, and a null description becomes an
                // empty string.
                descriptionText.text =item.description?.substringAfter(",")?:""

                // The largest available thumbnail wins. Unlike the rank list, the image load still
                // runs when all of them are null.
                val imageUrl = item.thumbs?.largeThumb
                    ?: item.thumbs?.mediumThumb
                    ?: item.thumbs?.smallThumb

                item.star

                // ratingText is nullable in this binding, so the score from popularity and id is
                // set only when that view exists.
                ratingText?.text = NumberToScoreConverter.convertToScore(item.popularity, item.id)
                GlideUtil.loadImageWithRadius(root.context, imageUrl, ivCover, 8)
            }
        }


    }


    inner class LargeViewHolder(val binding: ItemRecommendLargeBinding) : BaseViewHolder(binding.root) {
        fun bind(item: QtfmChannelOnDemand) {
            with(binding) {
                categoryText.text =PublicUtils.formatCategory(item)
                titleText.text = item.title ?: ""
                descriptionText.text = item.description?.substringAfter(",")?:""

                val imageUrl = item.thumbs?.largeThumb ?: item.thumbs?.mediumThumb ?:item.thumbs?.smallThumb

                item.star

                // The large card shows the same popularity-derived score, placed in hotText
                // instead of a rating view.
                hotText.text = NumberToScoreConverter.convertToScore(item.popularity, item.id)
                GlideUtil.loadImageWithRadius(root.context, imageUrl, ivCover, 8)


            }
        }
    }
}
