package cn.zalvatec.koudai.main.ui.me.adapter

import android.view.View
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemAllCardBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 书籍卡片列表（"听过"与书架共用）：封面、标题、最新一集和总集数；点击与长按交给页面。
 */
class AllAdapter : BaseQuickAdapter<QtfmChannelOnDemand, BaseViewHolder>(R.layout.item_all_card) {

    /** Long press on a card: the album and the card view to anchor a popup to. */
    var onItemLongClick: ((QtfmChannelOnDemand, View) -> Any?)? = null
    private var onItemClick: ((QtfmChannelOnDemand) -> Unit)? = null

    fun setOnItemClick(listener: (QtfmChannelOnDemand) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemLongClick(listener: (QtfmChannelOnDemand) -> Unit) {
        onItemLongClick = { item, _ -> listener(item) }
    }

    fun updateData(list: List<QtfmChannelOnDemand>) = setList(list)

    fun removeItem(item: QtfmChannelOnDemand) = remove(item)

    /** The card view now bound to the album with this id, or null when none is on screen. */
    fun getViewByRefkey(refkey: Long): View? {
        val index = data.indexOfFirst { it.id == refkey }
        if (index < 0) return null
        return recyclerViewOrNull?.findViewHolderForAdapterPosition(index + headerLayoutCount)?.itemView
    }

    override fun convert(holder: BaseViewHolder, item: QtfmChannelOnDemand) {
        val binding = ItemAllCardBinding.bind(holder.itemView)
        binding.tvAllTitle.text = item.title
        binding.tvAllLastTime.text = item.latestProgram?.title?.let { "更新至：$it" } ?: ""
        binding.tvAllUnread.text = "共${item.programCount}集"
        val thumbs = item.thumbs
        GlideUtil.loadImageWithRadius(context, thumbs?.mediumThumb ?: thumbs?.smallThumb, binding.ivCover, 6)
        binding.root.singleClick { onItemClick?.invoke(item) }
        binding.root.setOnLongClickListener(AllCardLongClickListener(item, this, binding))
    }
}
