/*
 * Shows a discovery feed in a RecyclerView where each DiscoverItem's itemType selects one of five
 * view types: hot-rank title, hot-rank grid, tag grid, recommend title and single recommendation.
 * onCreateDefViewHolder builds a binding-backed holder for the type, and convert casts the item to
 * the matching DiscoverItem subclass and calls that holder's bind. The two grid holders each own a
 * nested adapter whose clicks are forwarded to this adapter's public callback properties.
 * Recommendation rows get their click listener once, when the holder is created. All callbacks are
 * nullable and are read only when a click happens, so they can be assigned after the adapter is
 * attached.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.singleClick
import cn.veldelor.lib_base.views.GridSpacingItemDecoration
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemDiscoverHotRankListBinding
import cn.zalvatec.koudai.databinding.ItemDiscoverTagListBinding
import cn.zalvatec.koudai.databinding.ItemDiscoverTitleBinding
import cn.zalvatec.koudai.databinding.ItemRecommendSingleBinding
import cn.zalvatec.koudai.main.ui.homepage.model.DiscoverItem
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * View type numbers registered in init must match the itemType values the DiscoverItem subclasses
 * report, because getItemViewType returns itemType unchanged.
 */
class DiscoverAdapter : BaseMultiItemQuickAdapter<DiscoverItem, BaseViewHolder>() {
    
    // 回调函数
    var onHotRankItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null // 热门点播项点击回调 (item, 位置)
    /**
     * The Int is a 1-based ordinal among recommend items only, not the adapter position; titles
     * and grids before them are not counted.
     */
    var onRecommendItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null // 推荐项点击回调 (item, 推荐序号)
    var onConvertCashClick: ((QtfmChannelOnDemand) -> Unit)? = null // 兑换现金推广点击回调
    var onHotRankTitleClick: ((String) -> Unit)? = null // 热门排行标题点击回调 (标题文字)
    var onTagClick: ((QtfmAttributeValue) -> Unit)? = null // 标签点击回调
    var onAllTagsClick: ((List<QtfmAttributeValue>) -> Unit)? = null // 全部标签点击回调 (传入所有标签)

    init {
        // 添加不同类型的item：0 热门标题，1 热门列表，2 标签列表，3 推荐标题，4 推荐项
        addItemType(0, R.layout.item_discover_title)
        addItemType(1, R.layout.item_discover_hot_rank_list)
        addItemType(2, R.layout.item_discover_tag_list)
        // Types 0 and 3 share one layout and one holder class; TitleViewHolder.bind tells them
        // apart by the item's subclass.
        addItemType(3, R.layout.item_discover_title)
        addItemType(4, R.layout.item_recommend_single)
    }

    /**
     * The casts assume each item's subclass matches its itemType, for example an itemType of 1
     * must be a HotRankListData.
     */
    override fun convert(holder: BaseViewHolder, item: DiscoverItem) {
        // 确保位置有效
        val adapterPosition = holder.adapterPosition
        // adapterPosition is NO_POSITION (-1) while a holder is being removed, so binding is
        // skipped instead of indexing data out of range.
        if (adapterPosition < 0 || adapterPosition >= data.size) {
            return
        }
        // A holder built by the else branch of onCreateDefViewHolder matches no case here and is
        // left unbound.
        when (holder) {
            is TitleViewHolder -> {
                holder.bind(item)
            }
            is HotRankListViewHolder -> {
                holder.bind(item as DiscoverItem.HotRankListData)
            }
            is TagListViewHolder -> {
                holder.bind(item as DiscoverItem.TagListData)
            }
            is RecommendSingleViewHolder -> {
                holder.bind((item as DiscoverItem.RecommendItemData).item)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun getItemViewType(position: Int): Int {
        // 确保位置有效
        if (position < 0 || position >= data.size) {
            // Out-of-range positions fall back to the base adapter's type lookup instead of
            // throwing on data[position].
            return super.getItemViewType(position)
        }
        return data[position].itemType
    }

    /**
     * The viewType-to-holder mapping here must stay in step with the addItemType calls in init.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0, 3 -> {
                val binding = ItemDiscoverTitleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                TitleViewHolder(binding)
            }
            1 -> {
                val binding = ItemDiscoverHotRankListBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                HotRankListViewHolder(binding)
            }
            2 -> {
                val binding = ItemDiscoverTagListBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                TagListViewHolder(binding)
            }
            4 -> {
                val binding = ItemRecommendSingleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                RecommendSingleViewHolder(binding)
            }
            else -> super.onCreateDefViewHolder(parent, viewType)
        }
    }

    /**
     * The listener is attached once per holder and reads the position at click time, so a recycled
     * holder always reports the item it currently shows.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // 推荐项点击
        when (viewType) {
            4 -> {
                val itemView = viewHolder.itemView
                itemView.singleClick(500L) {
                    val adapterPosition = viewHolder.adapterPosition
                    // The position is checked again at click time because the list may have shrunk
                    // since the row was bound.
                    if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < data.size) {
                        val item = data[adapterPosition]
                        // Example: data is [HotRankTitle, HotRankList, TagList, RecommendTitle,
                        // Rec, Rec, Rec]. A click at position 5 counts one Rec in take(5), so
                        // categoryIndex is 2.
                        if (item is DiscoverItem.RecommendItemData) {
                            // 序号为该项之前的推荐项数量加一
                            val categoryIndex =
                                data.take(adapterPosition).count { it is DiscoverItem.RecommendItemData } + 1
                            onRecommendItemClick?.invoke(item.item, categoryIndex)
                        }
                    }
                }
            }
        }
    }

    /**
     * 热门点播列表ViewHolder
     */
    inner class HotRankListViewHolder(binding: ItemDiscoverHotRankListBinding) : BaseViewHolder(binding.root) {
        /**
         * One nested adapter per holder, reused across rebinds; bind only swaps its list.
         */
        private val hotRankAdapter = HotRankAdapter()

        /**
         * The setup runs once per holder, so the spacing decoration is added once; adding it in
         * bind would stack a new decoration on each rebind.
         */
        init {
            // 设置RecyclerView
            binding.rvHotRank.apply {
                layoutManager = GridLayoutManager(context, 3)
                adapter = hotRankAdapter
                isNestedScrollingEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
                
                // 添加间距装饰器，最小间距8dp
                val spacing = 8.dp().toInt()
                // spanCount here must equal the GridLayoutManager's 3 columns for the spacing to
                // line up.
                addItemDecoration(GridSpacingItemDecoration(spanCount = 3, spacing = spacing))
            }

            // 设置回调
            hotRankAdapter.onItemClick = { item, position ->
                this@DiscoverAdapter.onHotRankItemClick?.invoke(item, position)
            }
        }

        fun bind(item: DiscoverItem.HotRankListData) {
            hotRankAdapter.setList(item.items)
        }
    }

    /**
     * 标签列表ViewHolder
     */
    inner class TagListViewHolder(binding: ItemDiscoverTagListBinding) : BaseViewHolder(binding.root) {
        /**
         * Tag grid adapter owned by this holder, filled again on each bind.
         */
        private val tagAdapter = TagAdapter()

        init {
            // 设置RecyclerView
            binding.rvTags.apply {
                layoutManager = GridLayoutManager(context, 4)
                adapter = tagAdapter
                isNestedScrollingEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
                
                // 添加间距装饰器，最小间距8dp
                val spacing = 8.dp().toInt()
                // spanCount must match the 4 columns of the layout manager above.
                addItemDecoration(GridSpacingItemDecoration(spanCount = 4, spacing = spacing))
            }

            // 设置回调
            tagAdapter.onTagClick = { this@DiscoverAdapter.onTagClick?.invoke(it) }
        }

        /**
         * Example: 3 tags show nothing; 6 tags show all 6, long names included; 12 tags with 9
         * names of at most four characters show the first 7 short ones plus "全部", which fills two
         * rows of 4.
         */
        fun bind(item: DiscoverItem.TagListData) {
            val allTags = item.tags
            // 仅保留不超过4个字的标签
            val filteredTags = allTags.filter { it.name.length <= 4 }
            
            // 根据标签数量显示不同的内容
            val tagsToShow = when {
                allTags.size < 4 -> {
                    // 少于4条数据，不显示标签
                    emptyList()
                }
                allTags.size <= 8 -> {
                    // 4到8条，显示所有数据
                    allTags
                }
                else -> {
                    // 大于8条数据，只显示筛选后的前7条，并添加"全部"标签
                    val displayTags = filteredTags.take(7).toMutableList()
                    // A placeholder entry with id -1 is appended, so at most 8 cells are shown;
                    // with fewer than 7 short tags, the grid holds fewer cells.
                    displayTags.add(QtfmAttributeValue(-1, "全部"))
                    displayTags
                }
            }
            
            // The all-tags callback is reassigned on every bind so that it passes this item's
            // full, unfiltered list rather than a list from an earlier bind.
            tagAdapter.setList(tagsToShow)
            // 设置"全部"标签的点击回调
            tagAdapter.onAllTagsClick = { this@DiscoverAdapter.onAllTagsClick?.invoke(allTags) }
        }
    }

    /**
     * 标题ViewHolder
     */
    inner class TitleViewHolder(private val binding: ItemDiscoverTitleBinding) : BaseViewHolder(binding.root) {
        /**
         * Item types other than the two title subclasses fall into an empty branch and leave the
         * views as they were.
         */
        fun bind(item: DiscoverItem) {
            when (item) {
                is DiscoverItem.HotRankTitle -> {
                    binding.more.visibility = View.VISIBLE
                    binding.title.text = item.title
                    // 标题栏本身不响应点击，只有标题文字和更多可点击
                    binding.root.setOnClickListener(null)
                    binding.root.isClickable = false
                    // The lambda captures this bind's title, so both the title and the more view
                    // report the current text.
                    val titleClick: () -> Unit = { this@DiscoverAdapter.onHotRankTitleClick?.invoke(item.title) }
                    binding.title.singleClick(500L) {
                        titleClick.invoke()
                    }
                    binding.more.singleClick(500L) {
                        titleClick.invoke()
                    }
                }
                is DiscoverItem.RecommendTitle -> {
                    // Hides the more view and clears the listeners on the root, the title and
                    // more, so a recommend title never responds to taps.
                    binding.more.visibility = View.GONE
                    binding.title.text = item.title
                    // 清除可能从之前回收的 item 上继承的点击事件
                    binding.root.setOnClickListener(null)
                    binding.root.isClickable = false
                    binding.title.setOnClickListener(null)
                    binding.title.isClickable = false
                    binding.more.setOnClickListener(null)
                    binding.more.isClickable = false
                }
                else -> {}
            }
        }
    }

    /**
     * 单个推荐项视图持有者
     */
    inner class RecommendSingleViewHolder(val binding: ItemRecommendSingleBinding) :
        BaseViewHolder(binding.root) {

        /**
         * Fills text, the creator label and the cover on every bind, overwriting whatever a
         * recycled holder showed before.
         */
        fun bind(item: QtfmChannelOnDemand) {
            // 设置文本内容
            binding.titleText.text = item.title
            binding.descriptionText.text = item.description
            binding.hotText.text = NumberToScoreConverter.convertToScore(item.popularity, item.id)
            
            // 设置类型和版权方
            val category = PublicUtils.getCategory(item)
            // With an empty category, the whole label is "未知" even if a podcaster exists.
            // Otherwise the label is category·nickname, where the first podcaster's nickname is
            // used and "未知" replaces a missing podcaster or a null nickname.
            val creatorName = if (category.isNotEmpty()) {
                val podcaster = item.podcasters.firstOrNull()
                val creator = podcaster?.nickname ?: "未知"
                "$category·$creator"
            } else {
                "未知"
            }
            binding.categoryCreatorText.text = creatorName
            
            // 加载图片
            val imageUrl = item.thumbs?.mediumThumb ?: item.thumbs?.smallThumb
            // The medium thumb is preferred, and the small one is used only when the medium thumb
            // is null; an empty medium URL skips the small thumb and shows the built-in gallery
            // icon.
            if (!imageUrl.isNullOrEmpty()) {
                GlideUtil.loadImageWithRadius(
                    binding.ivCover.context,
                    imageUrl,
                    binding.ivCover,
                    8
                )
            } else {
                // 设置默认图片
                binding.ivCover.setImageResource(android.R.drawable.ic_menu_gallery)
            }
        }
    }

}
