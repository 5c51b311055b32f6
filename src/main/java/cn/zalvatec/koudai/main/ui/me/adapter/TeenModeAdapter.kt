/*
 * Shows TeenModeItem albums in a list whose rows alternate between a large and a small card by
 * position. onCreateDefViewHolder inflates a view binding and wraps it in LargeViewHolder or
 * SmallViewHolder, and convert hands the item's album to that holder's bind. Both binds fill the
 * category, title, a shortened description, popularity text and cover, and set a click that opens
 * AlbumDetailActivity. The large card loads its cover through GlideUtil with radius 8, and the
 * small one with plain Glide.
 */
package cn.zalvatec.koudai.main.ui.me.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemRecommendLargeBinding
import cn.zalvatec.koudai.databinding.ItemRecommendSmallBinding
import cn.zalvatec.koudai.main.ui.me.model.TeenModeItem
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 青少年模式适配器
 * 支持两种类型：Large（大卡片）和 Small（小卡片）
 */
class TeenModeAdapter : BaseMultiItemQuickAdapter<TeenModeItem, BaseViewHolder>() {

    companion object {
        /**
         * Each type is registered with its layout in init and matched again in getItemViewType and
         * onCreateDefViewHolder.
         */
        const val TYPE_ONE = 1  // Large 大卡片
        const val TYPE_TWO = 2  // Small 小卡片
    }

    init {
        addItemType(TYPE_ONE, R.layout.item_recommend_large)
        addItemType(TYPE_TWO, R.layout.item_recommend_small)
    }

    override fun convert(holder: BaseViewHolder, item: TeenModeItem) {
        val teenModeItem = item

        // A holder of any other class, such as one made by the super fallback in
        // onCreateDefViewHolder, gets no binding.
        when (holder) {
            is LargeViewHolder -> holder.bind(teenModeItem.album)
            is SmallViewHolder -> holder.bind(teenModeItem.album)
        }
    }

    /**
     * The type comes from the position alone, not from the item: positions 0, 2 and 4 get a large
     * card, and 1, 3 and 5 a small one.
     */
    override fun getItemViewType(position: Int): Int {
        // 使用 position 来确定类型：偶数用 Large，奇数用 Small
        return if (position % 2 == 0) TYPE_ONE else TYPE_TWO
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TYPE_ONE -> {
                // 大卡片
                val binding = ItemRecommendLargeBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                LargeViewHolder(binding)
            }
            TYPE_TWO -> {
                // 小卡片
                val binding = ItemRecommendSmallBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SmallViewHolder(binding)
            }
            else -> super.onCreateDefViewHolder(parent, viewType)
        }
    }

    /**
     * Large 大卡片 ViewHolder
     * 用于显示专辑列表项（大图、有简介）
     */
    inner class LargeViewHolder(val binding: ItemRecommendLargeBinding) :
        BaseViewHolder(binding.root) {

        fun bind(album: QtfmChannelOnDemand) {
            binding.apply {
                // 分类文字
                categoryText.text = PublicUtils.formatCategory(album)

                // 标题
                titleText.text = album.title

                // 描述（取前30个字符）
                val description = album.description?.take(30)?.takeIf { it.isNotBlank() } ?: "暂无简介"
                // A 45-character description shows its first 30 characters. A null, empty or blank
                // description, or one whose first 30 characters are all blank, shows the
                // placeholder instead.
                descriptionText.text = description

                // 评分
                if (album.star > 0) {
                    String.format("%.1f分", album.star)
                }

                // 热度
                hotText.text = NumberToScoreConverter.convertToScore(album.popularity,album.id)

                // 封面图片：依次取大图、中图、小图
                val coverThumb = album.thumbs?.largeThumb ?: album.thumbs?.mediumThumb ?: album.thumbs?.smallThumb
                // Because ?: skips only null, an empty largeThumb ends the fallback, and no image
                // is loaded even if a smaller thumb exists; ivCover is then left as it was.
                if (!coverThumb.isNullOrEmpty()) {
                    GlideUtil.loadImageWithRadius(
                        itemView.context,
                        coverThumb,
                        ivCover,
                        8
                    )
                }

                // 点击事件
                binding.root.singleClick(delayTime = 500L) {
                    // The click handler is set on every bind, so a recycled row opens the album it
                    // shows now.
                    AlbumDetailActivity.start(itemView.context, album)
                }
            }
        }
    }

    /**
     * Small 小卡片 ViewHolder
     * 用于显示推荐项（小图）
     */
    inner class SmallViewHolder(val binding: ItemRecommendSmallBinding) :
        BaseViewHolder(binding.root) {

        /**
         * Same steps as LargeViewHolder.bind; only the cover load differs.
         */
        fun bind(album: QtfmChannelOnDemand) {
            binding.apply {
                // 分类文字
                categoryText.text = PublicUtils.formatCategory(album)

                // 标题
                titleText.text = album.title

                // 描述（取前30个字符）
                val description = album.description?.take(30)?.takeIf { it.isNotBlank() } ?: "暂无简介"
                descriptionText.text = description

                // 评分
                if (album.star > 0) {
                    String.format("%.1f分", album.star)
                }

                // 热度
                hotText.text = NumberToScoreConverter.convertToScore(album.popularity,album.id)

                // 封面图片：依次取大图、中图、小图
                val coverThumb = album.thumbs?.largeThumb ?: album.thumbs?.mediumThumb ?: album.thumbs?.smallThumb
                // The cover is loaded without corner rounding, unlike the large card.
                if (!coverThumb.isNullOrEmpty()) {
                    Glide.with(itemView.context)
                        .load(coverThumb)
                        .into(ivCover)
                }

                // 点击事件
                binding.root.singleClick(delayTime = 500L) {
                    AlbumDetailActivity.start(itemView.context, album)
                }
            }
        }
    }
}
