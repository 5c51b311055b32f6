/*
 * Binds a list of CheckInTask entries into the day cards of a newcomer check-in dialog. For each
 * card, convert passes the row position to bind, which sizes the card and then styles it through
 * one of three holder helpers. The choice of helper depends on how the task's checkInDate compares
 * with today and on its status. A NewComerItem supplied through setData decides whether the task
 * with index 6 shows a cash amount instead of coins, and which cash label it gets. Neighbouring
 * rows also affect each other: a future card reads the previous task in the adapter's data list to
 * decide whether it shows "明日签".
 */
package cn.zalvatec.koudai.main.ui.cash.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.TimeUtils
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemNewComerDialogCardBinding
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NewComerDialogAdapter : BaseQuickAdapter<CheckInTask, NewComerDialogAdapter.NewComerDialogAdapterViewHolder>(R.layout.item_new_comer_dialog_card) {

    companion object

    /**
     * Set only through setData; bind reads it to decide the cash display of the index 6 task and
     * its amount, and while it is null every card is styled as a coin card.
     */
    var newComerItem: NewComerItem? = null

    inner class NewComerDialogAdapterViewHolder(val binding: ItemNewComerDialogCardBinding) : BaseViewHolder(binding.root) {

        /**
         * 根据参数设置卡片样式：
         * true 为补签样式（显示补签图标，橙色背景，浅色文字）
         * false 为默认样式（隐藏补签图标，浅黄色背景）
         * */
        fun setHighlighted(boolean: Boolean) {

            if (boolean){
                binding.retroactiveSignIcon.visibility = VISIBLE
                binding.contentLayout.shapeDrawableBuilder
                    .setSolidColor(context.getColor(R.color.color_FF9669))
                    .intoBackground()
                // Both branches hide the lit coin icon, so a holder recycled from a showTodayText
                // card goes back to the unlit icon; callers write statusText themselves
                // afterwards.
                binding.goldCoinOnIcon.visibility = GONE
                binding.goldCoinOffIcon.visibility = VISIBLE
                binding.goldCoinTopText.setTextColor(context.getColor(R.color.color_FFDFD2))
                binding.statusText.setTextColor(context.getColor(R.color.color_FFDFD2))
            } else {
                binding.retroactiveSignIcon.visibility = GONE
                binding.contentLayout.shapeDrawableBuilder
                    .setSolidColor(context.getColor(R.color.color_FFF0D1))
                    .intoBackground()
                binding.goldCoinOnIcon.visibility = GONE
                binding.goldCoinOffIcon.visibility = VISIBLE
                binding.goldCoinTopText.setTextColor(context.getColor(R.color.color_FF4444))
                binding.statusText.setTextColor(context.getColor(R.color.color_D2810D))
            }

        }
        /**
         * 使样式表现为已签到:
         * 1. 背景为橙色，文字为浅色
         * 2. 显示未点亮的金币图标
         * */
        fun showCheckedText(text: String) {
            binding.retroactiveSignIcon.visibility = GONE
            binding.contentLayout.shapeDrawableBuilder
                .setSolidColor(context.getColor(R.color.color_FF9669))
                .intoBackground()
            binding.goldCoinTopText.setTextColor(context.getColor(R.color.color_FFDFD2))
            binding.statusText.setTextColor(context.getColor(R.color.color_FFDFD2))
            binding.goldCoinOnIcon.visibility = GONE
            binding.goldCoinOffIcon.visibility = VISIBLE
            binding.statusText.text = text
        }
        /**
         * 高亮的样式:
         * 1. 背景为渐变色，文字为白色
         * 2. 显示点亮的金币图标
         * */
        fun showTodayText(text: String) {
            binding.retroactiveSignIcon.visibility = GONE
            binding.contentLayout.shapeDrawableBuilder
                .setSolidGradientColors(
                    Color.parseColor("#FE895B"),
                    Color.parseColor("#FF4444")
                )
                .intoBackground()
            binding.goldCoinTopText.setTextColor(Color.WHITE)
            binding.statusText.setTextColor(Color.WHITE)
            binding.goldCoinOnIcon.visibility = VISIBLE
            binding.goldCoinOffIcon.visibility = GONE
            binding.statusText.text = text

        }

        /**
         * 设置 金币数量 金币图标 还有签到状态, 根据签到状态控制 金币的显示状态
         * 1.更新Item的宽度 最后一个宽 132dp，其余宽 62dp
         * */
        fun bind(item: CheckInTask, position: Int) {
            // Holders are reused, so the supplement icon and the top-right icon are hidden first
            // and only turned back on by the branches below that need them.
            binding.retroactiveSignIcon.visibility = GONE
            val highestIcon = binding.highestIcon
            highestIcon.visibility = GONE
            // 获取根视图
            val rootView = binding.root
            // 获取布局参数
            val layoutParams = rootView.layoutParams as? ViewGroup.MarginLayoutParams

            // The cast is a safe cast, so sizing is skipped when the root has no margin layout
            // params. Width is dp times density, rounded: at density 3 the last card gets
            // 132*3+0.5 = 396.5 → 396 px and the others get 62*3+0.5 = 186.5 → 186 px.
            layoutParams?.let { params ->
                val density = context.resources.displayMetrics.density
                if (adapterPosition == data.size - 1) {
                    params.width = (132 * density + 0.5f).toInt()
                } else {
                    params.width = (62 * density + 0.5f).toInt()
                }
                rootView.layoutParams = params
            }


            // The coin amount written here stays as the top text for every card except the cash
            // card, which overwrites it just below.
            val money = item.mount

            binding.goldCoinTopText.text = money.toString()
            val statusTextValue = item.status
            val checkInDateStr: String? = item.checkInDate
            // 定义变量初始化为null，用于存储内容
            var statusText:String? = null
            // 第七天且奖励为现金
            var isTodayUltraHighGoldItem = (item.index == 6 && newComerItem?.cashOrCoin == "cash")
            binding.highestIcon.visibility = if (isTodayUltraHighGoldItem) VISIBLE else GONE
            //第七天且奖励为现金时，以现金形式展示
            if (isTodayUltraHighGoldItem) {


                // The cash amount depends only on continuousRound: a value of 2 or more gives "10
                // 元", while 0 or 1 gives "5 元"; the task's mount is not used here.
                binding.goldCoinTopText.text = "${if (newComerItem!!.continuousRound >= 2) 10 else 5} 元"

                // Both the on and off icons get the same drawable, so the cash image shows
                // whichever icon the later styling call makes visible.
                binding.goldCoinOnIcon.setImageResource(R.drawable.ic_new_comer_dialog_super_coin_wechat)
                binding.goldCoinOffIcon.setImageResource(R.drawable.ic_new_comer_dialog_super_coin_wechat)

                // 检查是否提现权限
                val isCashWithdrawal = PublicUtils.getNewComerStatusText(newComerItem!!, true).contains("去提现")
                if (isCashWithdrawal) {
                    highestIcon.visibility = GONE
                    statusText = "已解锁提现特权"
                } else {
                    statusText = "现金红包"
                }
            }


            //预处理数据用于boolean判断
            var processedDate: String? = null

            // Empty and whitespace-only dates are treated the same as null, so they take the
            // undated path below.
            if (checkInDateStr.isNullOrBlank()) {
                processedDate = null
            } else {
                processedDate = checkInDateStr
            }
            // 如果日期为null，则固定显示第n天，并显示为原始状态。
            if (processedDate == null) {
                setHighlighted(false)
                // Undated cards return early in default style. The cash label computed above takes
                // priority; otherwise the label is the 1-based day, e.g. position 2 shows "第3天".
                binding.statusText.text = statusText ?: "第${position + 1}天"
                return
            }


            try {
                // Each date is classified as BEFORE, AFTER or EQUAL relative to today. Any
                // exception thrown here or by the styling calls is caught at the end, and the card
                // falls back to the default style with its day label.
                val time = TimeUtils.compareWithCurrentDate(processedDate)
                when (time) {
                    TimeUtils.TimeComparisonResult.BEFORE -> { //之前 未领取，或者 已领取
                        if (statusTextValue == "CHECKED_IN") {
                            showCheckedText("第${position + 1}天")
                        } else {
                            // A past task that was not checked in gets the orange supplement
                            // style, with the supplement icon shown.
                            setHighlighted(true)
                            binding.statusText.text = "未领取"
                        }
                    }

                    TimeUtils.TimeComparisonResult.AFTER -> {
                        //前一项在今天已签到时，当前项显示为明日签
                        if (data.size > (position - 1)&& position-1>=0) {
                            val previousTask = data[position - 1] as CheckInTask
                            ///日期为空则视为null
                            val previousProcessedDate: String? = if (previousTask.checkInDate.isNullOrBlank()) null else previousTask.checkInDate
                            //前一项日期为今天且前一项状态为已签到
                            val canSign = try {
                                // The previous card unlocks this one only when its date is today
                                // and it is CHECKED_IN. For example, if the task at position 2 is
                                // today and checked in, the card at position 3 dated tomorrow gets
                                // the lit style with "明日签".
                                if (previousProcessedDate != null &&
                                    TimeUtils.compareWithCurrentDate(previousProcessedDate) == TimeUtils.TimeComparisonResult.EQUAL) {
                                    previousTask.status == "CHECKED_IN"
                                } else {
                                    false
                                }
                            } catch (e: Exception) {
                                // A date that fails to parse on the previous task counts as not
                                // signable rather than failing the whole bind.
                                LogCatUtils.e("NewComerDialogAdapter", "compareWithCurrentDate error: ${e.message}", e)
                                false
                            }
                            if (canSign) {
                                showTodayText("明日签")
                            } else {
                                setHighlighted(false)
                                binding.statusText.text = "第${position + 1}天"
                            }

                        } else {
                            setHighlighted(false)
                            binding.statusText.text = "第${position + 1}天"
                        }
                    }

                    // A task dated today shows the unlit "已领取" style once checked in; otherwise it
                    // shows the lit gradient style with "今日领".
                    TimeUtils.TimeComparisonResult.EQUAL -> {
                        if (statusTextValue == "CHECKED_IN") {
                            showCheckedText("已领取")
                        } else {
                            showTodayText("今日领")
                        }
                    }
                }

            } catch (e: Exception) {
                LogCatUtils.e("NewComerDialogAdapter", "compareWithCurrentDate error: ${e.message}", e)
                setHighlighted(false)
                binding.statusText.text = "第${position + 1}天"
            }
            // Applied after the date branches, so on the cash card the cash label replaces "已领取",
            // "今日领", "明日签" or the day label. The undated path already applied it before returning.
            if (isTodayUltraHighGoldItem && statusText != null) {
                binding.statusText.text = statusText
            }
        }


    }

    /**
     * Replacing the NewComerItem changes the cash amount, icons and label, none of which come from
     * the task list, so every row is rebound.
     */
    fun setData(data: NewComerItem){
        this.newComerItem = data
        //对于表格视图，可以使用notifyDataSetChanged()刷新数据
        notifyDataSetChanged()
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): NewComerDialogAdapterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view binding is inflated directly so the holder gets typed access to the card's
        // views; the parent is passed only for layout params and the view is not attached.
        val binding = ItemNewComerDialogCardBinding.inflate(inflater, parent, false)
        return NewComerDialogAdapterViewHolder(binding)
    }

    override fun convert(holder: NewComerDialogAdapterViewHolder, item: CheckInTask) {
        // The holder's adapter position is what drives both the "第n天" labels and the lookup of the
        // previous task in bind.
        holder.bind(item, holder.adapterPosition)
    }

    /**
     * 重写此方法以支持不同item类型
     */
    override fun getItemViewType(position: Int): Int {
        //判断是否是最后一个
        return if (position == data.size - 1) 2 else 1
    }

}
