/*
 * Renders on-demand channel albums as list rows and reports taps on them. BaseQuickAdapter creates
 * each AlbumViewHolder through onCreateDefViewHolder and attaches one click listener per holder in
 * onItemViewHolderCreated. On each bind it calls convert, which hands the item to
 * AlbumViewHolder.bind to fill the title, trimmed description, classify label, status, rating and
 * cover. At tap time the listener looks up the item in the adapter's data by the holder's current
 * position and passes it to onItemClick with a one-based position.
 */
package cn.zalvatec.koudai.main.ui.classify.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemClassifyAlbumBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 分类页的专辑列表适配器
 */
class ClassifyAlbumAdapter :
    BaseQuickAdapter<QtfmChannelOnDemand, ClassifyAlbumAdapter.AlbumViewHolder>(R.layout.item_classify_album) {

    /**
     * Item点击回调
     * QtfmChannelOnDemand 数据
     * Int 点击的位置（从 1 开始）
     */
    var onItemClick: ((QtfmChannelOnDemand, Int) -> Unit)? = null


    inner class AlbumViewHolder(val binding: ItemClassifyAlbumBinding) :
        BaseViewHolder(binding.root) {

        fun bind(album: QtfmChannelOnDemand) {
            binding.apply {
                tvTitle.text = album.title
                // Drops the text from the last comma onward: "a,b,c" becomes "a,b", and a
                // description with no comma is kept whole.
                tvDescription.text = album.description.substringBeforeLast(",").takeIf { it.isNotEmpty() } ?: ""
                // 设置分类标签
                PublicUtils.getClassifyLabel(album).apply {
                    // An empty label from PublicUtils hides the tag view. Both branches set
                    // visibility, so a recycled row never keeps the previous album's label state.
                    if (this == "") {
                        tvClassify.visibility = View.GONE
                    } else {
                        tvClassify.text = this
                        tvClassify.visibility = View.VISIBLE
                    }
                }
                // 更新状态
                val statusText = if (album.isFinished == 1) "·已完结" else "·连载中"
                // The status text is always shown: isFinished == 1 selects one text, and any other
                // value selects the other.
                statusText.apply {
                    tvUpdateStatus.text = this
                    tvUpdateStatus.visibility = View.VISIBLE
                }
                // 设置评分
                val star = album.star
                tvRating.apply {
                    // star only decides whether the rating is visible. The shown score is computed
                    // from popularity and id, not from star.
                    if (star > 0) {
                        text = "·${NumberToScoreConverter.convertToScore(album.popularity, album.id)}"
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

                // 加载封面图
                (album.thumbs?.mediumThumb ?: album.thumbs?.smallThumb)
                    ?.let { url ->
                        if (url.isNotBlank()) {
                            // The medium thumbnail is preferred over the small one. When neither
                            // exists or the chosen URL is blank, no image load is started.
                            GlideUtil.loadImageWithRadius(
                                this@AlbumViewHolder.binding.root.context,
                                url,
                                ivCover,
                                8
                            )
                        }
                    }

            }
        }
    }

    override fun convert(holder: AlbumViewHolder, item: QtfmChannelOnDemand) {
        holder.bind(item)
    }

    //创建 ViewHolder
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val binding = ItemClassifyAlbumBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AlbumViewHolder(binding)
    }

    // 设置条目点击
    override fun onItemViewHolderCreated(viewHolder: AlbumViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The listener is set once per holder rather than on each bind, so the item is resolved
        // from bindingAdapterPosition when the tap happens, not captured at bind time.
        viewHolder.itemView.setOnClickListener {
            //防多次点击
            val currentClickTime = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${(currentClickTime - viewHolder.itemView.getLastClickTime())} delayTime = ${500L}")
            // The tap time is saved even when a tap is ignored, so a burst keeps extending the
            // lock. After a quiet spell, taps at 0, 300 and 700 ms fire only the first, since 300
            // - 0 and 700 - 300 are both under 500.
            if (currentClickTime - viewHolder.itemView.getLastClickTime() >= 500L) {
                val position = viewHolder.bindingAdapterPosition
                // Skips a position that is gone or past the end of data after the list changed.
                // position + 1 makes the reported position one-based.
                if (position != RecyclerView.NO_POSITION && position < data.size) {
                    onItemClick?.invoke(data[position], position + 1)
                }
            }
            viewHolder.itemView.setLastClickTime(currentClickTime)
        }
    }

}
