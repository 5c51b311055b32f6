/*
 * Shows a row of attribute tags with one highlighted and reports taps on them. Lists arrive
 * through ListAdapter's submitList and are diffed by TagDiffCallback. onBindViewHolder passes each
 * item to TagViewHolder.bind, which styles the row by comparing its name with selectedTag and sets
 * a debounced click listener. Selection is stored as a name: setSelectedTagById maps an id to a
 * name, and setSelectedTag redraws only the old and new rows. scrollToTag finds a tag by id and
 * centres it on a later pass of the UI thread.
 */
package cn.zalvatec.koudai.main.ui.classify.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemClassifyTagBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue

class ClassifyTagAdapter :
    androidx.recyclerview.widget.ListAdapter<QtfmAttributeValue, ClassifyTagAdapter.TagViewHolder>(TagDiffCallback()) {

    /**
     * Item点击回调
     */
    var onItemClick: ((QtfmAttributeValue) -> Unit)? = null

    /**
     * 选中的Tag名称
     */
    private var selectedTag: String? = null

    inner class TagViewHolder(val binding: ItemClassifyTagBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(tag: QtfmAttributeValue) {
            binding.apply {
                tagName.text = tag.name

                // 设置选中状态
                val isSelected = tag.name == selectedTag
                // Selection matches by name, so a tag is highlighted whenever its name equals
                // selectedTag, whatever its id.
                tagName.setTextColor(
                    if (isSelected) ContextUtil.requireContext().getColor(R.color.color_333333)
                    else ContextUtil.requireContext().getColor(R.color.color_818181)
                )
                tagName.paint.isFakeBoldText = isSelected
                // getDimension returns pixels, and this setTextSize overload takes sp, so the
                // value is divided by density. For example, a 32 px dimension at density 2 is
                // passed as 16.
                tagName.setTextSize(
                    (if (isSelected) ContextUtil.requireContext().resources.getDimension(R.dimen.textSizeBigger) else ContextUtil.requireContext().resources.getDimension(
                        R.dimen.textSizeNormal
                    )) / ContextUtil.requireContext().resources.displayMetrics.density
                )

                // 点击事件
                root.setOnClickListener {
                    //防多次点击
                    val currentClickTime = System.currentTimeMillis()
                    LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${(currentClickTime - root.getLastClickTime())} delayTime = ${500L}")
                    // The listener is replaced on every bind and captures this tag. The stored
                    // time updates even on ignored taps, so taps that keep coming less than 500 ms
                    // apart keep being dropped.
                    if (currentClickTime - root.getLastClickTime() >= 500L) {
                        onItemClick?.invoke(tag)
                    }
                    root.setLastClickTime(currentClickTime)
                }
            }
        }
    }

    /**
     * ListAdapter uses this callback to match rows by id and to redraw only rows whose content
     * changed between submitted lists.
     */
    class TagDiffCallback : DiffUtil.ItemCallback<QtfmAttributeValue>() {
        /**
         * 判断两个 Item 是否是同一个元素。
         * 这个方法用于判断数据列表中的两个元素是否表示同一个逻辑项。通常情况下，
         * 会比较元素的唯一标识符（如 ID）或者其他确保唯一性的属性来进行判断。
         * 当两个元素的标识符相同时，会认为它们是同一个元素，用于后续的比较和更新操作。
         */
        override fun areItemsTheSame(oldItem: QtfmAttributeValue, newItem: QtfmAttributeValue): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * 判断两个 Item 的内容是否相同。
         * 在判断两个元素是否是同一个元素之后，这个方法会进一步比较两个元素的内容是否相同。
         * 它应用于所有字段和属性的比较，通常使用诸如 equals() 方法来比较对象内容的相等性。
         * 当两个元素的内容相同时，不需要进行 UI 刷新操作；否则，需要更新 UI。
         */
        override fun areContentsTheSame(oldItem: QtfmAttributeValue, newItem: QtfmAttributeValue): Boolean {
            return oldItem == newItem
        }

    }

    /**
     * 滚动到指定位置并居中显示
     */
    fun scrollToTag(recyclerView: RecyclerView, tagId: Int) {
        // An id not in currentList leaves the scroll position unchanged.
        val position = currentList.indexOfFirst { it.id == tagId }
        if (position < 0) return

        // Deferred with post so that width and child views are read on a later pass of the UI
        // thread rather than during this call.
        recyclerView.post {
            val center = recyclerView.width / 2
            // Half the item width, or 0 when that row has no laid-out view, which puts the item's
            // start edge at the centre. With a width of 1000 and a 200-wide item, the offset is
            // 400, so the item spans 400 to 600.
            val itemWidth = (recyclerView.layoutManager?.findViewByPosition(position)?.width
                ?: 0) / 2
            // The cast below requires the RecyclerView to use a LinearLayoutManager.
            val offset = center - itemWidth
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                position,
                offset
            )
        }
    }

    fun setSelectedTag(tagName: String) {
        // Both the old and the new positions are refreshed so the previous highlight is cleared. A
        // name not in currentList is still stored but triggers no redraw.
        val oldSelected = selectedTag
        selectedTag = tagName
        // 只更新变化的部分
        oldSelected?.let { old ->
            val oldPosition = currentList.indexOfFirst { it.name == old }
            if (oldPosition >= 0) notifyItemChanged(oldPosition)
        }
        val newPosition = currentList.indexOfFirst { it.name == tagName }
        if (newPosition >= 0) notifyItemChanged(newPosition)
    }

    fun setSelectedTagById(tagId: Int) {
        // Does nothing when no tag has this id, so the current selection is kept.
        val v = currentList.find { it.id == tagId }
        v?.let { setSelectedTag(it.name) }
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        return TagViewHolder(
            ItemClassifyTagBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }


}
