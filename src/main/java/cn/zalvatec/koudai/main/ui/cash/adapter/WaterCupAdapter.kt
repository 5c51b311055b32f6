/*
 * Shows a row of water cup reward items, each with a time slot, a coin reward, a status-dependent
 * icon and label, and connector segments linking it to neighbouring rows. A once-per-second
 * main-thread tick, posted when the adapter is created, finds the first COUNTDOWN item and redraws
 * its visible view holder. Binding and ticking share one render path in the view holder, which
 * reads the adapter's data list to colour the segment toward the next item. The tick pauses and
 * resumes with the RecyclerView's window attachment and is cancelled when the adapter is detached.
 */
package cn.zalvatec.koudai.main.ui.cash.adapter

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemWaterCupBinding
import cn.zalvatec.koudai.main.ui.cash.model.WaterCupItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class WaterCupAdapter : BaseQuickAdapter<WaterCupItem, BaseViewHolder>(R.layout.item_water_cup) {

    /**
     * Holds the generated binding and remembers which item it last drew, so timer refreshes reach
     * only a row still showing that item.
     */
    inner class WaterCupViewHolder(val binding: ItemWaterCupBinding) :
        BaseViewHolder(binding.root) {

        private var boundItem: WaterCupItem? = null

        fun bind(item: WaterCupItem, position: Int, totalSize: Int) {
            boundItem = item
            val currentTime = System.currentTimeMillis()
            render(item, position, totalSize)
        }

        /**
         * Redraws only when the given item equals the one last bound; otherwise the holder has
         * been reused for another row and is left alone. Position and list size are read fresh
         * from the adapter.
         */
        fun updateCountdown(item: WaterCupItem, currentTime: Long) {
            if (boundItem == item) {
                render(
                    item,
                    adapterPosition,
                    this@WaterCupAdapter.data.size
                )
            }
        }

        private fun render(
            item: WaterCupItem,
            position: Int,
            totalSize: Int
        ) {
            binding.time.text = item.timeSlot
            val coinReward = "${item.coinReward}金币"
            // 金币文本
            binding.coinNum.apply {
                text = coinReward
                visibility = View.VISIBLE
            }
            // Every status except CLAIMED uses the same not-opened icons and dark text and differs
            // only in its label; CLAIMED switches both icons and greys out all three texts.
            when (item.status) {
                WaterCupItem.CupStatus.PENDING -> {
                    binding.cupIcon.setImageResource(R.drawable.icon_water_recieve_coin_not_ipend)
                    binding.states.text = "待领取"
                    binding.states.setTextColor(context.getColor(R.color.color_333333))
                    binding.time.setTextColor(context.getColor(R.color.color_333333))
                    binding.coinIcon.setImageResource(R.drawable.icon_water_task_coin_not_received)
                    binding.coinNum.setTextColor(context.getColor(R.color.color_FF4444))
                }

                WaterCupItem.CupStatus.COUNTDOWN -> {
                    binding.cupIcon.setImageResource(R.drawable.icon_water_recieve_coin_not_ipend)
                    binding.states.text = "第" + item.cupNumber +"杯"
                    binding.states.setTextColor(context.getColor(R.color.color_333333))
                    binding.time.setTextColor(context.getColor(R.color.color_333333))
                    binding.coinIcon.setImageResource(R.drawable.icon_water_task_coin_not_received)
                    binding.coinNum.setTextColor(context.getColor(R.color.color_FF4444))
                }

                WaterCupItem.CupStatus.LOCKED -> {
                    binding.cupIcon.setImageResource(R.drawable.icon_water_recieve_coin_not_ipend)
                    // A LOCKED item with no cup number gets an empty label instead of string
                    // concatenation producing "null" inside the text.
                    binding.states.text = if (item.cupNumber != null) "第" + item.cupNumber + "杯" else ""
                    binding.states.setTextColor(context.getColor(R.color.color_333333))
                    binding.time.setTextColor(context.getColor(R.color.color_333333))
                    binding.coinIcon.setImageResource(R.drawable.icon_water_task_coin_not_received)
                    binding.coinNum.setTextColor(context.getColor(R.color.color_FF4444))
                }
                WaterCupItem.CupStatus.EXPIRED -> {
                    binding.cupIcon.setImageResource(R.drawable.icon_water_recieve_coin_not_ipend)
                    binding.states.text = "补打卡"
                    binding.states.setTextColor(context.getColor(R.color.color_333333))
                    binding.time.setTextColor(context.getColor(R.color.color_333333))
                    binding.coinIcon.setImageResource(R.drawable.icon_water_task_coin_not_received)
                    binding.coinNum.setTextColor(context.getColor(R.color.color_FF4444))
                }
                WaterCupItem.CupStatus.CLAIMED -> {
                    binding.cupIcon.setImageResource(R.drawable.icon_water_recieve_coin_opend)
                    binding.states.text = "已领取"
                    binding.states.setTextColor(context.getColor(R.color.color_818181))
                    binding.time.setTextColor(context.getColor(R.color.color_818181))
                    binding.coinIcon.setImageResource(R.drawable.icon_water_task_coin_received)
                    binding.coinNum.setTextColor(context.getColor(R.color.color_818181))
                }
            }

            val nextItem = this@WaterCupAdapter.data.getOrNull(position + 1)
            val currentStatus = item.status
            val nextStatus = nextItem?.status
            // Both sets hold CLAIMED, PENDING and EXPIRED. A left segment is filled when its own
            // item is in one of these states, and a right segment when the following item is.
            val completedStatuses = setOf(
                WaterCupItem.CupStatus.CLAIMED,
                WaterCupItem.CupStatus.PENDING,
                WaterCupItem.CupStatus.EXPIRED,
            )
            val pendingStatuses = setOf(
                WaterCupItem.CupStatus.CLAIMED,
                WaterCupItem.CupStatus.PENDING,
                WaterCupItem.CupStatus.EXPIRED
            )
            val hasIncomingProgress = currentStatus in completedStatuses
            val hasOutgoingProgress =
                nextStatus != null && (nextStatus in pendingStatuses)

            val progressFilled = context.getColor(R.color.color_FF7C7C)
            val progressEmpty = context.getColor(R.color.color_D9D9D9)
            val centerActive = context.getColor(R.color.color_FF4444)
            val centerInactive = context.getColor(R.color.color_D9D9D9)

            // The dot is grey only for LOCKED items and red for every other status.
            binding.center.apply {
                val color = when (item.status) {
                    WaterCupItem.CupStatus.LOCKED -> centerInactive
                    else -> centerActive
                }
                shapeDrawableBuilder
                    .setSolidColor(color)
                    .intoBackground()
            }
            binding.leftProgress.apply {
                // The first row has no left segment; INVISIBLE rather than GONE keeps its space in
                // the layout.
                if (position > 0) {
                    visibility = View.VISIBLE
                    shapeDrawableBuilder
                        .setSolidColor(if (hasIncomingProgress) progressFilled else progressEmpty)
                        .setTopLeftRadius(0f).setTopRightRadius(0f)
                        .setBottomLeftRadius(0f).setBottomRightRadius(0f)
                        .intoBackground()
                } else {
                    visibility = View.INVISIBLE
                }
            }
            binding.rightProgress.apply {
                if (position < totalSize - 1) {
                    visibility = View.VISIBLE
                    // COUNTDOWN takes precedence over the next item's state. For example, a
                    // CLAIMED row followed by a PENDING row gets a filled right segment, and the
                    // PENDING row a filled left one, joining them. Both segments of a COUNTDOWN
                    // row stay grey, as does the right segment of the row before it.
                    val color = when {
                        currentStatus == WaterCupItem.CupStatus.COUNTDOWN ->
                            progressEmpty

                        hasOutgoingProgress ->
                            progressFilled

                        else ->
                            progressEmpty
                    }
                    shapeDrawableBuilder
                        .setSolidColor(color)
                        .setTopLeftRadius(0f).setTopRightRadius(0f)
                        .setBottomLeftRadius(0f).setBottomRightRadius(0f)
                        .intoBackground()
                } else {
                    visibility = View.INVISIBLE
                }
            }
        }

    }

    /**
     * Set by the caller; it receives the item and the adapter position read when the row was
     * bound.
     */
    var onItemClick: ((WaterCupItem, Int) -> Unit)? = null

    /**
     * Bound to the main looper so the periodic refresh touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val updateRunnable = object : Runnable {
        override fun run() {
            updateCountdowns()
            // Re-posts itself every 1000 ms, so the loop runs until removeCallbacks is called with
            // this same runnable.
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * The tick starts as soon as the adapter is constructed, not when it is attached. It stops in
     * onDetachedFromRecyclerView or when the list leaves the window, and restarts when it returns.
     */
    init {
        // 开始每秒刷新倒计时
        handler.post(updateRunnable)
    }

    override fun onCreateDefViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        // Inflates the item binding here, so every holder this adapter creates is a
        // WaterCupViewHolder; the cast in convert relies on that.
        val binding = ItemWaterCupBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return WaterCupViewHolder(binding)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: WaterCupItem
    ) {
        val viewHolder = holder as WaterCupViewHolder
        val position = viewHolder.adapterPosition
        viewHolder.bind(item, position, data.size)
        // The lambda captures the bind-time position, so the callback reports that value until the
        // row is bound again.
        holder.itemView.singleClick(500L) {
            onItemClick?.invoke(item, position)
        }
    }

    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            // Removing before posting keeps a single tick chain even if the view reattaches while
            // a tick is still queued.
            handler.removeCallbacks(updateRunnable)
            handler.post(updateRunnable)
        }

        override fun onViewDetachedFromWindow(v: View) {
            handler.removeCallbacks(updateRunnable)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // While the adapter stays attached, the RecyclerView's window attachment drives pausing
        // and resuming of the tick.
        recyclerView.addOnAttachStateChangeListener(windowListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowListener)
        // Drops both the listener and the pending tick, so no refresh runs for this RecyclerView
        // afterwards.
        handler.removeCallbacks(updateRunnable)
    }

    private fun updateCountdowns() {
        val currentTime = System.currentTimeMillis()
        // Only the first COUNTDOWN item is refreshed. With none, this tick does nothing, but the
        // runnable still reschedules itself.
        val countdownItem = data.firstOrNull { it.status == WaterCupItem.CupStatus.COUNTDOWN } ?: return
        val adapterPosition = data.indexOf(countdownItem)
        if (adapterPosition >= 0 && adapterPosition < itemCount) {
            // Returns null when that row is off-screen or not laid out, and then nothing is
            // redrawn; the row is drawn by convert when it is bound.
            val holder = recyclerView.findViewHolderForAdapterPosition(adapterPosition) as? WaterCupViewHolder
            holder?.updateCountdown(countdownItem, currentTime)
        }
    }
}
