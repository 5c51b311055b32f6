/*
 * Shows hot-rank items as horizontally arranged columns, where each inner list becomes one
 * vertical LinearLayout built in code. setColumns replaces all data and triggers a full rebind.
 * Each bind removes the container's children and inflates a fresh item view for every entry, so no
 * item view state carries over between binds. Ranks are computed as if every earlier column held
 * exactly 3 items. A null or empty column becomes a zero-width spacer whose end margin is nearly a
 * screen width.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemHotRankBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * 热门排行列适配器
 * 每列显示3个item，上下排列
 */
class HotRankColumnAdapter(
    private val context: Context,
    private val onItemClick: ((QtfmChannelOnDemand, Int) -> Unit)?
) : RecyclerView.Adapter<HotRankColumnAdapter.ColumnViewHolder>() {
    
    /**
     * Each inner list is one column, and its position in this list drives both rank numbering and
     * margins.
     */
    private val columns = mutableListOf<List<QtfmChannelOnDemand>>()
    private val spacing = dp(8)
    
    /**
     * 设置列数据
     */
    fun setColumns(columnList: List<List<QtfmChannelOnDemand>>) {
        // Clearing and then adding copies the outer list, so later changes to the caller's outer
        // list are not seen here. The inner lists themselves are shared.
        this.columns.clear()
        this.columns.addAll(columnList)
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColumnViewHolder {
        // Built without XML, and its layout params are replaced during binding.
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        return ColumnViewHolder(container)
    }
    
    override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) {
        // A position outside the list yields null and goes to the spacer branch.
        val column = columns.getOrNull(position)
        
        // 清空容器
        holder.container.removeAllViews()
        
        // 设置容器的布局参数
        val containerLayoutParams = (holder.container.layoutParams as? LinearLayout.LayoutParams)
            ?: LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        
        if (column != null && column.isNotEmpty()) {
            // 为列添加右边距
            if (position < columns.size - 1) {
                // Every column except the last gets end spacing. For example, with 3 columns,
                // positions 0 and 1 get dp(8) and position 2 gets 0.
                containerLayoutParams.marginEnd = spacing
            } else {
                containerLayoutParams.marginEnd = 0
            }
            holder.container.layoutParams = containerLayoutParams
            
            // The rank is position × 3 + index + 1. For example, column 2, item 1 gives 2×3+1+1 =
            // 8.
            column.forEachIndexed { index, item ->
                val globalIndex = position * 3 + index + 1
                // Inflated without a parent, so explicit layout params are set below before adding
                // it to the container.
                val binding = ItemHotRankBinding.inflate(LayoutInflater.from(context), null, false)
                
                // 设置item布局参数
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // 只设置下边距，作为item之间的间隔
                    bottomMargin = spacing
                }
                // Every item, including the last in a column, gets the bottom margin.
                binding.root.layoutParams = layoutParams
                
                // 排名标签
                val rankText = globalIndex.toString()
                binding.rankText.text = rankText
                
                // 根据排名设置不同的背景图
                val rankBackground = when (globalIndex) {
                    // Ranks 1 to 3 get their own backgrounds, and every later rank shares one.
                    1 -> R.drawable.icon_hot_rank1
                    2 -> R.drawable.icon_hot_rank2
                    3 -> R.drawable.icon_hot_rank3
                    else -> R.drawable.icon_hot_rank4
                }
                binding.rankText.setBackgroundResource(rankBackground)
                
                // 标题
                val title = item.title
                binding.titleText.text = title
                
                // 检查标题是否达到2行，如果达到则隐藏"听过"信息
                binding.titleText.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing itself makes the check run once, after the first layout, when
                        // the TextView's layout exists. If the layout is still null the line count
                        // is taken as 1, so hotText stays visible. It is only ever hidden, which
                        // is enough because the view is freshly inflated on each bind.
                        binding.titleText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val lineCount = binding.titleText.layout?.lineCount ?: 1
                        LogCatUtils.d("lineCount: $lineCount")
                        if (lineCount >= 2) {
                            // 标题达到2行，隐藏"听过"信息
                            binding.hotText.visibility = android.view.View.GONE
                        }
                    }
                })
                
                // 描述（标签）
                val description = item.attributes.firstOrNull()?.name ?: "阅读"
                // The description is the first attribute's name, or a fixed label when there are
                // no attributes.
                val rating = NumberToScoreConverter.convertToScore(item.popularity, item.id)
                binding.descriptionText.text = description
                // The score is shown after a middle dot.
                binding.ratingText.text = "·$rating"
                
                // 热度（随机0-10）
                val hot = (Random.nextDouble() * 10).roundToInt()
                val listenCount = if (item.playcount.isNotEmpty()) {
                    item.playcount
                } else {
                    hot.toString()
                }
                binding.hotText.text = "${item.playcount}听友听过"
                
                // 封面图
                val img = item.thumbs?.largeThumb
                    ?: item.thumbs?.mediumThumb
                    ?: item.thumbs?.smallThumb
                // Uses the same thumbnail fallback order as HotRankAdapter, largest first.
                GlideUtil.loadImageWithRadius(
                    context,
                    img,
                    binding.ivCover,
                    8
                )
                
                // 点击事件 - 使用带时间戳的防抖动处理器
                binding.root.singleClick(500) {
                    // The item and rank are captured at bind time. This holds because the view is
                    // rebuilt whenever the column is rebound.
                    onItemClick?.invoke(item, globalIndex)
                }
                
                // 将item添加到容器
                holder.container.addView(binding.root)
            }
        } else {
            // 如果列为空，宽度置0，用右边距占位
            val horizontalPadding = dp(16)
            // For example, with a 1080px-wide screen and dp(16) = 48px, the margin becomes 1032px.
            val screenWidth = context.resources.displayMetrics.widthPixels
            containerLayoutParams.width = 0
            containerLayoutParams.marginEnd = screenWidth - horizontalPadding
            holder.container.layoutParams = containerLayoutParams
        }
    }
    
    /**
     * Empty columns count as items, so they still take space as spacers.
     */
    override fun getItemCount(): Int = columns.size
    
    /**
     * 列ViewHolder
     */
    inner class ColumnViewHolder(val container: LinearLayout) : RecyclerView.ViewHolder(container)

    companion object
}
