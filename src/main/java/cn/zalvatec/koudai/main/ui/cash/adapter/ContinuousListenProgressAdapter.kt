/*
 * Binds one row per day of the continuous-listen streak: the day label, the reward amount, an
 * optional status label, the node colour and the connector to the next day. Each row's connector
 * depends on both its own completion and the next row's. So when one day's completion changes, the
 * row before it must be rebound as well.
 */
package cn.zalvatec.koudai.main.ui.cash.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemContinuousListenDayBinding
import cn.zalvatec.koudai.main.ui.cash.model.ContinuousListenDayStatus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 连续听书进度：每天一个节点，节点之间的连线按完成情况填充（整段 / 半段 / 空）。
 */
class ContinuousListenProgressAdapter :
    BaseQuickAdapter<ContinuousListenDayStatus, ContinuousListenProgressAdapter.ProgressViewHolder>(R.layout.item_continuous_listen_day) {

    class ProgressViewHolder(val binding: ItemContinuousListenDayBinding) : BaseViewHolder(binding.root)

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ProgressViewHolder =
        ProgressViewHolder(ItemContinuousListenDayBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun convert(holder: ProgressViewHolder, item: ContinuousListenDayStatus) {
        val binding = holder.binding
        val position = holder.bindingAdapterPosition
        /**
         * day is zero-based, so day 0 is shown as the first day.
         */
        binding.tvDayText.text = "第${item.day + 1}天"
        binding.tvRewardAmount.text = item.rewardAmount.toString()
        binding.tvClaimed.text = item.label.orEmpty()
        binding.tvClaimed.visibility = if (item.label.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.ivBubble.alpha = if (item.isClaimed) 0.5f else 1f
        binding.ivDayNode.shapeDrawableBuilder
            .setSolidColor(context.getColor(if (item.isCompleted) R.color.color_FF4444 else R.color.color_D9D9D9))
            .intoBackground()
        /**
         * The final day has no following node, so both connector layers are hidden but still keep
         * their space.
         */
        val last = position == data.lastIndex
        binding.vLineBg.visibility = if (last) View.INVISIBLE else View.VISIBLE
        binding.vLineProgress.visibility = binding.vLineBg.visibility
        // 当天完成：连线填到一半；次日也完成：整段填满
        val nextCompleted = data.getOrNull(position + 1)?.isCompleted == true
        /**
         * Example: today and tomorrow both completed gives 100. Today completed alone gives 50.
         * Today not completed gives 0, whatever the next day's state.
         */
        val progress = when {
            item.isCompleted && nextCompleted -> 100
            item.isCompleted -> 50
            else -> 0
        }
        /**
         * The value is handed on in a posted message, so it runs after the current bind returns
         * rather than during it.
         */
        holder.itemView.post { DeferredAction(progress, 0, holder).invoke() }
    }
}
