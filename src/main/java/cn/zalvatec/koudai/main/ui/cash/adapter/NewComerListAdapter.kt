/*
 * Binds the same CheckInTask list into the newcomer cards of a scrolling list, choosing each
 * card's amount position, image, supplement icon and label from its task's date compared with
 * today and its status. The task with index 6 skips all date logic and always shows a fixed cash
 * card. That card's unlocked state comes from the text PublicUtils builds for the NewComerItem
 * supplied through setData, so setData must run before that row binds. A row click is debounced
 * and then handed to onItemClick with that row's task. getTodayPosition scans the data for the
 * first task dated today.
 */
package cn.zalvatec.koudai.main.ui.cash.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.TimeUtils
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemNewComerCardBinding
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.utils.PublicUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class NewComerListAdapter : BaseQuickAdapter<CheckInTask, NewComerListAdapter.NewComerViewHolder> {

    /**
     * Receives the task of a clicked row once the 500 ms debounce allows it; while it is null,
     * clicks are swallowed.
     */
    var onItemClick: ((CheckInTask) -> Unit)? = null

    constructor() : super(R.layout.item_new_comer_card)


    inner class NewComerViewHolder(
        val binding: ItemNewComerCardBinding
    ) : BaseViewHolder(binding.root) {

        // The two TextViews are alternatives holding the same amount text: true reveals the top
        // one, which the dated branches recolour, and false reveals the bottom one.
        fun setCheckedState(checked: Boolean) {
            if (checked) {
                // 显示展示状态
                binding.tvNewComerAmountTop.visibility = View.VISIBLE
                binding.tvNewComerAmountBottom.visibility = View.GONE

            } else {
                // 显示默认状态
                binding.tvNewComerAmountTop.visibility = View.GONE
                binding.tvNewComerAmountBottom.visibility = View.VISIBLE
            }

        }

        fun bind(item: CheckInTask, position: Int) {
            LogCatUtils.d("新人弹框", "item: $item", position)

            val money = item.mount


            val amountTopText = binding.tvNewComerAmountTop
            val amountBottomText = binding.tvNewComerAmountBottom
            // Both amount views get the same text, so whichever one setCheckedState reveals shows
            // the current amount.
            amountTopText.text = money.toString()
            amountBottomText.text = money.toString()
            val index = item.index

            val retroactiveSignImage = binding.ivNewComerRetroactiveSign
            val itemImage = binding.ivNewComerItem
            val statusText = binding.tvNewComerStatus

            //第七天（index 6）单独展示现金红包
            if (index == 6) {

                //index：6 补签图标不展示
                retroactiveSignImage.visibility = View.GONE
                // 只展示底部金额
                amountTopText.visibility = View.GONE
                amountBottomText.visibility = View.VISIBLE
                amountBottomText.setTextColor(context.getColor(R.color.white))
                //可领取5元
                amountBottomText.text = "5元"
                // 检查是否提现权限
                val isCashWithdrawal = PublicUtils.getNewComerStatusText(newComerItem!!, false).contains("明天")
                if (isCashWithdrawal) {
                    statusText.text = "已解锁"
                    itemImage.setImageResource(R.drawable.ic_ultra_high_gold_coins_over)
                } else {
                    statusText.text = "现金红包"
                    itemImage.setImageResource(R.drawable.ic_ultra_high_gold_coins)
                }
                return
            }
            var processedDate: String? = item.checkInDate
                // Blank dates are treated as missing, so they take the undated default path.
                if (processedDate.isNullOrBlank()) {
                    processedDate = null
                }
            // Undated cards show the bottom amount and the 1-based day label, e.g. position 0
            // shows "第1天".
            if (processedDate == null) {
                setCheckedState(false)
                binding.tvNewComerStatus.text = "第${position+1}天"

                amountTopText.text = item.mount.toString()
                amountBottomText.text = item.mount.toString()
                return
            }

            try {
                // A parse failure here, or any exception from the branches, lands in the outer
                // catch, which resets the card to the default state.
                val time = TimeUtils.compareWithCurrentDate(processedDate)
                when (time) {
                    // Both past states show the top amount and the same image; they differ only in
                    // the supplement icon and the label.
                    TimeUtils.TimeComparisonResult.BEFORE -> { //之前 未领取，或者 已领取

                        if (item.status == "CHECKED_IN") {
                            setCheckedState(true)
                            //之前日期且已签到
                            retroactiveSignImage.visibility = View.GONE
                            amountTopText.setTextColor(Color.parseColor("#EDC893"))
                            itemImage.setImageResource(R.drawable.ic_item_new_comer_over)
                            statusText.text = "已领取"

                        } else {//之前日期未签到
                            setCheckedState(true)
                            //显示补签图标
                            retroactiveSignImage.visibility = View.VISIBLE
                            amountTopText.setTextColor(Color.parseColor("#EDC893"))
                            itemImage.setImageResource(R.drawable.ic_item_new_comer_over)
                            statusText.text = "未领取"
                        }
                    }

                    // Future cards always use the bottom amount and the later image. Only the
                    // label depends on the previous task.
                    TimeUtils.TimeComparisonResult.AFTER -> {  //以后
                        setCheckedState(false)
                        //其他不用展示补领
                        retroactiveSignImage.visibility = View.GONE
                        val previousPosition = position - 1
                        // Position 0 gives -1, which is outside the indices, so the first card
                        // always shows its day label here.
                        if (previousPosition in data.indices) {
                            val previousTask = data[previousPosition] as CheckInTask
                            val previousDateBlank = previousTask.checkInDate.isNullOrBlank()
                            val previousProcessedDate: String? = if (previousDateBlank) null else previousTask.checkInDate

                            if (previousProcessedDate != null) {
                                try {
                                    val previousTime = TimeUtils.compareWithCurrentDate(previousProcessedDate)
                                    //前一项在今天已签到时显示明日领取
                                    val canSign = previousTime == TimeUtils.TimeComparisonResult.EQUAL &&
                                            previousTask.status == "CHECKED_IN"
                                    if (canSign) {
                                        statusText.text = "明日领取"
                                    } else {
                                        statusText.text = "第${position+1}天"
                                    }
                                } catch (e: Exception) {
                                    // A previous date that cannot be parsed falls back to the day
                                    // label instead of aborting the bind.
                                    LogCatUtils.e("NewComerListAdapter", "compareWithCurrentDate error: ${e.message}", e)
                                    statusText.text = "第${position+1}天"
                                }
                            } else {
                                statusText.text = "第${position+1}天"
                            }
                        } else {
                            statusText.text = "第${position+1}天"
                        }
                        amountTopText.text = item.mount.toString()
                        amountBottomText.text = item.mount.toString()
                        itemImage.setImageResource(R.drawable.ic_item_new_comer_later)
                    }

                    TimeUtils.TimeComparisonResult.EQUAL -> {
                        //当日领取
                        retroactiveSignImage.visibility = View.GONE
                        // Today's card shows the top amount in both states; the unclaimed state
                        // uses a different colour, image and label.
                        if (item.status == "CHECKED_IN") {
                            setCheckedState(true)
                            amountTopText.setTextColor(Color.parseColor("#EDC893"))
                            itemImage.setImageResource(R.drawable.ic_item_new_comer_over)
                            statusText.text = "已领取"

                        } else {
                            setCheckedState(true)
                            //今日可领
                            amountTopText.setTextColor(context.getColor(R.color.color_E1A34B))
                            itemImage.setImageResource(R.drawable.ic_item_new_comer_today)
                            statusText.text = "今日可领"

                        }
                    }

                }
            } catch (e: Exception) {
                // The fallback mirrors the undated path: bottom amount, day label and rewritten
                // amount text.
                LogCatUtils.e("NewComerListAdapter", "compareWithCurrentDate error: ${e.message}", e)
                setCheckedState(false)
                statusText.text = "第${position+1}天"

                amountTopText.text = item.mount.toString()
                amountBottomText.text = item.mount.toString()
            }


        }

    }

    override fun onItemViewHolderCreated(viewHolder: NewComerViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // 防重复点击的间隔时间（毫秒）
        val delayTime = 500L
        // lastClickTime is stored on the item view itself, so each row is debounced on its own.
        viewHolder.itemView.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - it.lastClickTime} delayTime = $delayTime")
            // The timestamp is updated on every click, even an ignored one, so a steady stream of
            // taps less than 500 ms apart fires only the first. For example, with taps at 1000,
            // 1300 and 1700, only the first tap fires.
            if (currentClickTime - it.lastClickTime >= delayTime) {
                val adapterPosition = viewHolder.adapterPosition
                // adapterPosition can be NO_POSITION while the row is being removed or laid out,
                // and it is also checked against the current data size before indexing.
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < data.size) {  // 确保 position 在有效范围内
                    onItemClick?.invoke(data[adapterPosition] as CheckInTask)
                }
            }
            it.lastClickTime = currentClickTime
        }

    }

    /**
     * 获取当前真正的今日item坐标
     */
    fun getTodayPosition(): Int {
        // Returns the first index whose date compares EQUAL to today, or -1 when none does. Blank
        // dates are skipped, and a date that throws is logged and skipped, so the scan carries on.
        data.forEachIndexed { index, item ->
            val positionCheckInDate = item.checkInDate
            val processedDate = if (positionCheckInDate.isNullOrBlank()) null else positionCheckInDate
            if (processedDate != null) {
                try {
                    val positionTime = TimeUtils.compareWithCurrentDate(processedDate)
                    if (positionTime == TimeUtils.TimeComparisonResult.EQUAL) {
                        return index
                    }
                } catch (e: Exception) {
                    LogCatUtils.e("NewComerListAdapter", "compareWithCurrentDate error: ${e.message}", e)

                }
            }
        }
        return -1
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): NewComerViewHolder {
        val binding = ItemNewComerCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NewComerViewHolder(binding)
    }

    override fun convert(holder: NewComerViewHolder, item: CheckInTask) {
        // The holder's adapter position feeds the day labels and the previous-task lookup in bind.
        holder.bind(item, holder.adapterPosition)
    }

    /**
     * Read with !! when the index 6 card binds, so it must be set through setData before that row
     * is shown.
     */
    var newComerItem: NewComerItem? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: NewComerItem){
        // The NewComerItem only affects the index 6 card, but the whole list is refreshed so that
        // card picks up the new state.
        this.newComerItem = data
        //对于表格视图，可以使用notifyDataSetChanged()刷新数据
        notifyDataSetChanged()
    }
}
