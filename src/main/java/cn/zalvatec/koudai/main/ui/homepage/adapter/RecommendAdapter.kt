/*
 * Feeds a home page list built from DiscoverItem entries: section titles, one horizontally
 * scrolling hot rank strip, and recommended channels that alternate between a small layout and a
 * large layout. getItemViewType picks small or large from the count of recommended items before a
 * position, and onCreateDefViewHolder maps each type to a view-binding holder. onBindViewHolder
 * and onViewAttachedToWindow then pin small cards to span 0 and large cards to span 1 of a
 * StaggeredGridLayoutManager, writing the span through a reflected LayoutParams field found once
 * in init. Clicks and edge events go out through the nullable callback properties, which the host
 * must assign before any of them can fire.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.GestureConflictUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemDiscoverTitleBinding
import cn.zalvatec.koudai.databinding.ItemRecommendHotRankListBinding
import cn.zalvatec.koudai.databinding.ItemRecommendLargeBinding
import cn.zalvatec.koudai.databinding.ItemRecommendSmallBinding
import cn.zalvatec.koudai.main.ui.homepage.helper.EnhancedLeftSnapHelper
import cn.zalvatec.koudai.main.ui.homepage.model.DiscoverItem
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.reflect.Field

/**
 * 首页推荐适配器
 * 基于 BaseMultiItemQuickAdapter 实现
 */
class RecommendAdapter : BaseMultiItemQuickAdapter<DiscoverItem, BaseViewHolder>() {

    companion object {
        /**
         * Multiplied by 7 in HotRankListViewHolder.bind to cap the strip at 21 entries; the
         * grouping into columns there uses a literal 3, so changing this value changes only the
         * cap.
         */
        private const val HOT_RANK_MAX_ROWS = 3 // 热门排行每列最多显示3行
    }

    // 热门排行标题点击回调
    var onHotRankTitleClick: ((String) -> Unit)? = null
    
    // 热门排行条目点击回调
    var onHotRankItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null
    
    // 推荐区域频道点击回调
    var onRecommendItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null
    
    // 热门排行滑动到边缘时的回调
    var onHotRankEdgeReached: ((Int) -> Unit)? = null

    // 私有反射字段
    private var spanIndexField: Field? = null
    /**
     * Looked up only when the mSpanIndex lookup fails, and applySpanIndex uses it only while
     * spanIndexField is null.
     */
    private var spanIndexFieldAlternative: Field? = null

    init {
        // 初始化反射字段
        try {
            // getDeclaredField throws NoSuchFieldException if the name is absent from the
            // LayoutParams class at runtime; the catch then leaves the field null so the fallback
            // name below is tried.
            spanIndexField = StaggeredGridLayoutManager.LayoutParams::class.java.getDeclaredField("mSpanIndex")
            spanIndexField?.isAccessible = true
        } catch (e: Exception) {
            LogCatUtils.w("RecommendAdapter", "获取主 spanIndex 字段失败: ${e.message}")
            spanIndexField = null
        }

        // If both lookups fail, both fields stay null and every later span write only logs a
        // warning, leaving placement to the layout manager.
        if (spanIndexField == null) {
            try {
                spanIndexFieldAlternative = StaggeredGridLayoutManager.LayoutParams::class.java.getDeclaredField("spanIndex")
                spanIndexFieldAlternative?.isAccessible = true
                LogCatUtils.d("RecommendAdapter", "使用备用 spanIndex 字段")
            } catch (e: Exception) {
                LogCatUtils.w("RecommendAdapter", "获取备用 spanIndex 字段失败: ${e.message}")
                spanIndexFieldAlternative = null
            }
        }

        // 添加item类型：0 热门标题，1 热门列表，3 推荐标题，5 推荐小图，6 推荐大图
        addItemType(0, R.layout.item_discover_title)
        // Types 0 and 3 share the title layout but stay separate view types; types 5 and 6 come
        // from getItemViewType, not from the items' own itemType.
        addItemType(1, R.layout.item_discover_hot_rank_list)
        addItemType(3, R.layout.item_discover_title)
        addItemType(5, R.layout.item_recommend_small)
        addItemType(6, R.layout.item_recommend_large)

        // 使用稳定 ID
        setHasStableIds(true)
    }

    /**
     * 安全设置 spanIndex
     */
    fun applySpanIndex(params: StaggeredGridLayoutManager.LayoutParams, index: Int) {
        // setInt writes the int straight into the params object; a reflective failure, such as a
        // wrong target type, is logged and swallowed, so callers never see an exception.
        try {
            when {
                spanIndexField != null -> spanIndexField?.setInt(params, index)
                spanIndexFieldAlternative != null -> spanIndexFieldAlternative?.setInt(params, index)
                else -> LogCatUtils.w("RecommendAdapter", "无法设置 spanIndex，字段未找到")
            }
        } catch (e: Exception) {
            LogCatUtils.w("RecommendAdapter", "设置 spanIndex 异常: ${e.message}")
        }
    }

    /**
     * 为指定视图设置 spanIndex
     */
    fun setSpanIndexForView(view: View, spanIndex: Int) {
        try {
            // Views whose params are not staggered-grid params are skipped silently. Reassigning
            // the same params object goes through View.setLayoutParams, which requests a new
            // layout so the changed span is picked up.
            val lp = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
            if (lp != null) {
                applySpanIndex(lp, spanIndex)
                view.layoutParams = lp
            }
        } catch (e: Exception) {
            LogCatUtils.w("RecommendAdapter", "setSpanIndexForView 异常: ${e.message}")
        }
    }

    /**
     * Called from the base adapter's binding. Both the holder class and the item's subtype must
     * match before bind runs, so a mismatched pair leaves the view unbound instead of failing on a
     * cast.
     */
    override fun convert(holder: BaseViewHolder, item: DiscoverItem) {
        // 绑定数据
        val position = holder.adapterPosition
        // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is detached from
        // pending updates, so binding is skipped in that case.
        if (position < 0 || position >= data.size) return

        when (holder) {
            is TitleViewHolder -> {
                if (item is DiscoverItem.HotRankTitle || item is DiscoverItem.RecommendTitle) {
                    holder.bind(item)
                }
            }
            is HotRankListViewHolder -> {
                if (item is DiscoverItem.HotRankListData) {
                    holder.bind(item)
                }
            }
            is RecommendSmallViewHolder -> {
                if (item is DiscoverItem.RecommendItemData) {
                    holder.bind(item.item)
                }
            }
            is RecommendLargeViewHolder -> {
                if (item is DiscoverItem.RecommendItemData) {
                    holder.bind(item.item)
                }
            }
        }
    }

    /**
     * Recommended items use their channel id, and header rows use position times 1000 plus a
     * per-type offset. With HotRankTitle, HotRankListData and RecommendTitle at positions 0, 1 and
     * 2, the IDs are 0, 1001 and 2003.
     */
    override fun getItemId(position: Int): Long {
        if (position < 0 || position >= data.size) return super.getItemId(position)
        return when (val item = data[position]) {
            is DiscoverItem.RecommendItemData -> {
                // 使用频道 ID
                item.item.id
            }
            // 头部类型使用位置编码
            is DiscoverItem.HotRankTitle -> position * 1000L
            is DiscoverItem.HotRankListData -> position * 1000L + 1L
            is DiscoverItem.RecommendTitle -> position * 1000L + 3L
            else -> position.toLong()
        }
    }

    /**
     * The count scans every entry before the position, so each call costs O(position). For data
     * [HotRankTitle, HotRankListData, RecommendTitle, R, R, R], positions 3, 4 and 5 see counts 0,
     * 1 and 2 and get types 5, 6 and 5.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < 0 || position >= data.size) return super.getItemViewType(position)
        return when (val item = data[position]) {
            is DiscoverItem.RecommendItemData -> {
                // 基于当前位置的推荐项数量判断奇偶：偶数=小图，奇数=大图
                val recommendIndex = data.take(position).count { it is DiscoverItem.RecommendItemData }
                if (recommendIndex % 2 == 0) 5 else 6
            }
            else -> item.itemType
        }
    }

    /**
     * Each binding is inflated with attachToRoot false, because RecyclerView attaches the root
     * itself; any type not listed falls back to the base adapter.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0,
            3 -> {
                val binding = ItemDiscoverTitleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                TitleViewHolder(binding)
            }
            1 -> {
                val binding = ItemRecommendHotRankListBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                HotRankListViewHolder(binding)
            }
            5 -> {
                val binding = ItemRecommendSmallBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                RecommendSmallViewHolder(binding)
            }
            6 -> {
                val binding = ItemRecommendLargeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                RecommendLargeViewHolder(binding)
            }
            else -> super.onCreateDefViewHolder(parent, viewType)
        }
    }

    /**
     * The listener is attached once per holder when it is created, so it reads the position and
     * item again at click time instead of capturing them.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)

        // 为推荐项添加点击事件
        if (viewType == 5 || viewType == 6) {
            // singleClick comes from the shared utilities and is given 500L; its handling of that
            // value lives there.
            viewHolder.itemView.singleClick(500L) {
                val position = viewHolder.adapterPosition
                if (position != RecyclerView.NO_POSITION && position < data.size) {
                    val item = data[position]
                    if (item is DiscoverItem.RecommendItemData) {
                        // The index passed out is 1-based among recommended items only. In the
                        // data example above, a click at position 4 reports 2.
                        val indexInList = data.take(position).count { it is DiscoverItem.RecommendItemData } + 1
                        onRecommendItemClick?.invoke(item.item, indexInList)
                    }
                }
            }
        }
    }

    /**
     * super binds first, which reaches convert. The span settings follow, so they are applied
     * again on every rebind of a recycled holder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is RecommendSmallViewHolder) {
            // If the params are not staggered-grid params, the elvis return ends the whole method.
            val lp = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
            lp.isFullSpan = false
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            applySpanIndex(lp, 0)
            // The posted call runs after the current layout pass and writes the span a second
            // time, in case the layout manager reassigned it while laying out.
            holder.itemView.post { setSpanIndexForView(holder.itemView, 0) }
        }
        if (holder is RecommendLargeViewHolder) {
            // The same steps as for small cards, but for span 1, so large cards take the second
            // column.
            val lp = holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
            lp.isFullSpan = false
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            applySpanIndex(lp, 1)
            holder.itemView.post { setSpanIndexForView(holder.itemView, 1) }
        }
    }

    /**
     * Runs each time a holder's view enters the window, including reattachment after scrolling, so
     * span settings are applied again even when no rebind happened.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // 强化 StaggeredGridLayoutManager 的 full span 逻辑
        val layoutParams = holder.itemView.layoutParams
        // Views under another layout manager carry other params types and are left untouched.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            when (holder) {
                is TitleViewHolder -> {
                    layoutParams.isFullSpan = true // 标题占据整行
                }
                is HotRankListViewHolder -> {
                    layoutParams.isFullSpan = true // 热门排行列表占据整行
                }
                is RecommendSmallViewHolder -> {
                    // 推荐项：小图占第一列
                    layoutParams.isFullSpan = false
                    // The span index is written three times: immediately, on the next
                    // message-queue turn and after 100 ms. A later write overrides any value the
                    // layout manager set in between.
                    applySpanIndex(layoutParams, 0)
                    // 下一帧重新设置 spanIndex
                    holder.itemView.post { setSpanIndexForView(holder.itemView, 0) }
                    // 延迟再次确保位置正确
                    holder.itemView.postDelayed({ setSpanIndexForView(holder.itemView, 0) }, 100)
                }
                is RecommendLargeViewHolder -> {
                    // 推荐项：大图占第二列
                    layoutParams.isFullSpan = false
                    // Same three-step write as the small card, using span 1.
                    applySpanIndex(layoutParams, 1)
                    // 下一帧重新设置 spanIndex
                    holder.itemView.post { setSpanIndexForView(holder.itemView, 1) }
                    // 延迟再次确保位置正确
                    holder.itemView.postDelayed({ setSpanIndexForView(holder.itemView, 1) }, 100)
                }
            }
        }
    }


    /**
     * 标题ViewHolder
     */
    inner class TitleViewHolder(val binding: ItemDiscoverTitleBinding) : BaseViewHolder(binding.root) {
        /**
         * Resets the whole title row first, then sets its text and clickability from the item
         * subtype. Any other subtype leaves the previous title text in place.
         */
        fun bind(item: DiscoverItem) {
            // 标题统一不显示任何箭头
            binding.more.visibility = View.GONE
            when (item) {
                is DiscoverItem.HotRankTitle -> {
                    binding.title.text = item.title
                    binding.more.visibility = View.GONE
                    // Clearing the root and arrow listeners leaves only the title text clickable,
                    // and that tap reports the title string to onHotRankTitleClick.
                    binding.root.setOnClickListener(null)
                    binding.root.isClickable = false
                    binding.more.setOnClickListener(null)
                    binding.more.isClickable = false
                    binding.title.singleClick(500L) {
                        onHotRankTitleClick?.invoke((item as DiscoverItem.HotRankTitle).title)
                    }
                }
                is DiscoverItem.RecommendTitle -> {
                    binding.title.text = item.title
                    binding.more.visibility = View.GONE
                    // 标题不可点击
                    binding.root.setOnClickListener(null)
                    binding.root.isClickable = false
                    // Unlike the hot rank branch, this also clears the title text's own listener,
                    // so no part of a recommend title responds to taps.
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
     * 热门排行列表 ViewHolder
     * 
     * 每 3 个条目作为一列横向显示
     */
    inner class HotRankListViewHolder(binding: ItemRecommendHotRankListBinding) : BaseViewHolder(binding.root) {
        /**
         * Created once per holder in init; bind only replaces its columns, so the inner
         * RecyclerView, snap helper and touch listener are never rebuilt.
         */
        val columnAdapter: HotRankColumnAdapter
        
        init {
            val context = binding.root.context
            // The snap helper is attached after the layout manager and adapter are set on the
            // inner RecyclerView.
            val snapHelper: SnapHelper = EnhancedLeftSnapHelper()
            
            // Item taps inside the strip are forwarded with the index supplied by
            // HotRankColumnAdapter; the callback is read at tap time, so assigning it after holder
            // creation still works.
            columnAdapter = HotRankColumnAdapter(context) { channel, index ->
                onHotRankItemClick?.invoke(channel, index)
            }
            
            binding.recyclerView.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = columnAdapter
                // Nested scrolling is turned off so the horizontal strip does not pass scroll
                // deltas to the vertical parent; the touch listener handles the remaining gesture
                // split.
                isNestedScrollingEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
                // 使用 GestureConflictUtil 处理横竖滑动冲突
                addOnItemTouchListener(
                    GestureConflictUtil.createHorizontalTouchListener({
                        // The integer produced by GestureConflictUtil's edge detection is passed
                        // through unchanged.
                        onHotRankEdgeReached?.invoke(it)
                    })
                )
            }
            snapHelper.attachToRecyclerView(binding.recyclerView)
        }
        
        fun bind(item: DiscoverItem.HotRankListData) {
            // 每 3 个条目分为一列，末尾追加一个空列
            
            val allItems = item.items.take(7 * HOT_RANK_MAX_ROWS) // 最多 7 列 × 3 个 = 21 个条目
            // Rounds up to whole columns. With 10 items, (10 + 2) / 3 = 4 columns covering indices
            // 0–2, 3–5, 6–8 and 9. With 25 items the cap leaves 21, which gives 7 full columns.
            val columnCount = (allItems.size + 2) / 3 // 计算总列数
            val columns = mutableListOf<List<QtfmChannelOnDemand>>()
            
            // 按每3个item分组，每组作为一列
            for (i in 0 until columnCount) {
                val startIdx = i * 3
                // coerceAtMost trims the last column, so subList never runs past the end of
                // allItems.
                val endIdx = (startIdx + 3).coerceAtMost(allItems.size)
                // subList returns a view of allItems, not a copy, so each column shares storage
                // with the trimmed list.
                val columnItems = allItems.subList(startIdx, endIdx)
                columns.add(columnItems)
            }
            
            // 末尾追加空列
            columns.add(emptyList())
            
            // 更新列适配器
            columnAdapter.setColumns(columns)
        }
    }

    /**
     * 推荐项（小图）ViewHolder
     */
    inner class RecommendSmallViewHolder(val binding: ItemRecommendSmallBinding) : BaseViewHolder(binding.root) {
        /**
         * Text fields are blanked before being set, so a recycled view never shows values from its
         * previous item.
         */
        fun bind(item: QtfmChannelOnDemand) {
            // 先清除所有可能的状态，确保视图统一重置
            binding.categoryText.text = ""
            binding.titleText.text = ""
            binding.descriptionText.text = ""
            binding.hotText.text = ""
            
            // 重新设置所有数据
            binding.categoryText.text = PublicUtils.buildCategoryText(item)
            binding.titleText.text = item.title ?: ""
            // Keeps only the text before the first comma; "a,b" shows "a", a description without a
            // comma is shown whole, and null shows an empty string.
            binding.descriptionText.text = item.description?.substringBefore(",") ?: ""
            // The displayed heat text is built from both the popularity value and the channel id.
            binding.hotText.text = NumberToScoreConverter.convertToScore(item.popularity, item.id)

            // 加载图片（使用中等缩略图，用于小图）
            val coverUrl = item.thumbs?.mediumThumb ?: item.thumbs?.smallThumb
            if (!coverUrl.isNullOrEmpty()) {
                // The corner radius argument is in pixels, per the method name, so it does not
                // scale with screen density.
                GlideUtil.loadImageWithRadiusPx(
                    binding.ivCover.context,
                    coverUrl,
                    binding.ivCover,
                    8 // 8px 圆角，与大图保持一致
                )
            } else {
                // Clearing the drawable stops a recycled view from keeping the previous channel's
                // cover when no URL is available.
                binding.ivCover.setImageDrawable(null)
            }
        }
    }

    /**
     * 推荐项（大图）ViewHolder
     */
    inner class RecommendLargeViewHolder(val binding: ItemRecommendLargeBinding) : BaseViewHolder(binding.root) {
        /**
         * Same reset-then-fill order as the small card, so recycled large views carry no stale
         * text either.
         */
        fun bind(item: QtfmChannelOnDemand) {
            // 先清除所有可能的状态，确保视图统一重置
            binding.categoryText.text = ""
            binding.titleText.text = ""
            binding.descriptionText.text = ""
            binding.hotText.text = ""
            
            // 重新设置所有数据
            binding.categoryText.text = PublicUtils.buildCategoryText(item)
            binding.titleText.text = item.title ?: ""
            binding.descriptionText.text = item.description?.substringBefore(",") ?: ""
            binding.hotText.text = NumberToScoreConverter.convertToScore(item.popularity, item.id)

            // 加载图片（使用大图用于大图布局）
            val coverUrl = item.thumbs?.largeThumb ?: item.thumbs?.mediumThumb ?: item.thumbs?.smallThumb
            if (!coverUrl.isNullOrEmpty()) {
                GlideUtil.loadImageWithRadiusPx(
                    binding.ivCover.context,
                    coverUrl,
                    binding.ivCover,
                    8 // 8px 圆角
                )
            } else {
                // With no usable URL the cover is cleared, matching the small card's handling.
                binding.ivCover.setImageDrawable(null)
            }
        }
    }
}
