/*
 * Renders a list of listen-to-earn cash rewards as RecyclerView cards and routes taps by card
 * state. Each card's state comes from its claimed flag, a comparison of totalPlaybackTime with its
 * durationSeconds, and countdownIndex, which only the totalPlaybackTime setter computes. So
 * countdownIndex reflects the data present when totalPlaybackTime was last assigned. The click
 * listener works out the state again at tap time from live data, while bind draws the state
 * current at bind time. PENDING cards run a self-reposting runnable that rocks the cash packet,
 * and the companion helper formats the amount with two text sizes.
 */
package cn.zalvatec.koudai.main.ui.cash.adapter

import android.graphics.Typeface
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemListenCashRewardCardBinding
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem
import cn.zalvatec.tracker.Tracker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 收听赚钱奖励列表适配器 - 现金包卡片样式
 *
 * 负责渲染单个现金包项的 UI，包括配图、时长标签和金额。
 *
 * ## 卡片状态
 *
 * | 状态     | 背景                          | 金额颜色      | 标签          | 交互                         | 动画 |
 * |----------|-------------------------------|---------------|---------------|------------------------------|------|
 * | CLAIMED  | icon_cash_task_claimed        | color_92DEAD  | "已提现"     | 点击无响应                   | 无   |
 * | PENDING  | icon_cash_task_wait_claim     | color_FF4444  | "待领取"     | 点击 → [onPendingItemClick]  | 摇晃 |
 * | COUNTDOWN| icon_cash_task_normal         | color_10BB4D  | 时长标签      | 点击 → [onLockedItemClick]   | 无   |
 * | LOCKED   | icon_cash_task_normal         | color_10BB4D  | 时长标签      | 点击 → [onLockedItemClick]   | 无   |
 *
 * ## 回调说明
 *
 * | 回调                | 触发条件                                    |
 * |---------------------|---------------------------------------------|
 * | [onPendingItemClick]| 卡片处于 PENDING 状态时点击                  |
 * | [onLockedItemClick] | 卡片处于 LOCKED 或 COUNTDOWN 状态时点击       |
 */
class ListenCashRewardListAdapter :
    BaseQuickAdapter<ListenCashRewardItem, ListenCashRewardListAdapter.CashRewardViewHolder>(R.layout.item_listen_cash_reward_card) {

    /**
     * 状态判定顺序：CLAIMED > PENDING > COUNTDOWN > LOCKED
     *
     * 已领取的条目始终为 CLAIMED；未领取且收听时长达标的为 PENDING；
     * 其余条目中，第一个未达标的为 COUNTDOWN，其他为 LOCKED。
     */
    enum class CashRewardState {
        LOCKED,      // 普通背景 → 点击弹窗
        COUNTDOWN,   // 下一个待解锁条目，普通背景 → 点击弹窗
        PENDING,     // 待领取背景 + 摇晃动画 + "待领取" → 点击领取
        CLAIMED,     // 已领取背景 + "已提现" → 点击无响应
    }

    /** 点击 PENDING 状态卡片回调 */
    var onPendingItemClick: ((ListenCashRewardItem) -> Unit)? = null

    /** 点击 LOCKED/COUNTDOWN 状态卡片回调 */
    var onLockedItemClick: (() -> Unit)? = null

    /** 条目宽度（px），0 表示不限制 */
    var itemWidth: Int = 0

    /**
     * 总收听时长（秒）
     * 注意：setter 每次调用都会 notifyDataSetChanged
     */
    var totalPlaybackTime: Long = 0
        set(value) {
            // Example: unclaimed durations 60, 300, 900 with value 400 makes items 0 and 1 PENDING
            // and countdownIndex 2. It stays -1 when every unclaimed item has already been reached
            // or all are claimed, so no card becomes COUNTDOWN.
            field = value
            // 每条 item 都依赖此值判断 PENDING/COUNTDOWN/LOCKED 状态，因此全量刷新
            countdownIndex = data.indexOfFirst { item ->
                !item.isClaimed && value < item.durationSeconds
            }
            notifyDataSetChanged()
        }

    /**
     * Stays -1 until totalPlaybackTime is first assigned; bind and the click handler both compare
     * adapter positions against it.
     */
    private var countdownIndex: Int = -1

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): CashRewardViewHolder {
        val binding = ItemListenCashRewardCardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CashRewardViewHolder(binding)
    }

    /**
     * The listener is attached once per holder, so it must read the position and data at click
     * time; a recycled holder would otherwise act on an old item.
     */
    override fun onItemViewHolderCreated(viewHolder: CashRewardViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // onClick 内部重新读取最新数据，不使用绑定时的 item 快照
        viewHolder.itemView.singleClick(500L) {
            val pos = viewHolder.bindingAdapterPosition
            // NO_POSITION occurs while the holder has no current adapter position; the size check
            // guards against a position beyond a shorter data list.
            if (pos == RecyclerView.NO_POSITION || pos >= data.size) return@singleClick
            val liveItem = data[pos]

            // Uses the same order as bind, so a tap matches the state the card shows after its
            // latest bind.
            val liveState = when {
                liveItem.isClaimed -> CashRewardState.CLAIMED
                totalPlaybackTime >= liveItem.durationSeconds -> CashRewardState.PENDING
                pos == countdownIndex -> CashRewardState.COUNTDOWN
                else -> CashRewardState.LOCKED
            }

            // For PENDING, liveItem itself satisfies findFirstPending's predicate, so the lookup
            // is never null here. Tapping pending card 2 while card 0 is also pending passes card
            // 0.
            when (liveState) {
                CashRewardState.CLAIMED -> { }
                // 优先领取列表中第一个待领取的条目
                CashRewardState.PENDING -> onPendingItemClick?.invoke(findFirstPending() ?: liveItem)
                CashRewardState.COUNTDOWN, CashRewardState.LOCKED -> {
                    // The position is sent as a 1-based rank. An amount string that is not a plain
                    // number, such as one with a unit suffix, is reported as 0.0.
                    Tracker.trackClick(
                        "withdraw",
                        "duration_node",
                        mapOf(
                            "cash_amount" to (liveItem.amountYuan.toDoubleOrNull() ?: 0.0),
                            "duration_sec" to liveItem.durationSeconds,
                            "rank" to (pos + 1),
                        ),
                    )
                    // The callback takes no argument, so the receiver is not told which card was
                    // tapped.
                    onLockedItemClick?.invoke()
                }
            }
        }
    }

    /**
     * Width is forced only when itemWidth is positive; otherwise the holder keeps its current
     * layout params.
     */
    override fun convert(holder: CashRewardViewHolder, item: ListenCashRewardItem) {
        // 设置固定宽度
        if (itemWidth > 0) {
            val lp = holder.itemView.layoutParams
            lp.width = itemWidth
            holder.itemView.layoutParams = lp
        }

        // bindingAdapterPosition is passed so the holder can compare it with countdownIndex.
        holder.bind(
            item = item,
            position = holder.bindingAdapterPosition,
            totalPlaybackTime = totalPlaybackTime,
            nextCountdownIndex = countdownIndex,
        )
    }

    /** 找到第一个待领取的卡片数据 */
    fun findFirstPending(): ListenCashRewardItem? {
        return data.find { item ->
            !item.isClaimed && totalPlaybackTime >= item.durationSeconds
        }
    }

    /**
     * 找到第一个目标条目索引
     *
     * 优先级：PENDING 待领取条目 > 下一个未达标条目
     * 返回 -1 表示没有目标条目（如全部已领取）。
     */
    fun findFirstTargetIndex(): Int {
        // Two passes: a PENDING item anywhere wins over an earlier not-yet-reached one. With
        // unclaimed durations [900, 300] and 400 seconds played, this returns 1.
        if (data.isEmpty()) return -1
        for (i in data.indices) {
            val item = data[i]
            if (!item.isClaimed && totalPlaybackTime >= item.durationSeconds) return i  // PENDING
        }
        // Only reached when nothing is pending. It finds the same item the setter stores as
        // countdownIndex, provided data has not changed since.
        for (i in data.indices) {
            val item = data[i]
            if (!item.isClaimed && totalPlaybackTime < item.durationSeconds) return i   // next locked
        }
        // Also reached when every item is claimed.
        return -1
    }

    /**
     * 独立 ViewHolder，持有 ViewBinding 引用
     */
    inner class CashRewardViewHolder(val binding: ItemListenCashRewardCardBinding) :
        BaseViewHolder(binding.root) {
        /**
         * Kept so the running loop can be removed from the view's queue when the card leaves
         * PENDING.
         */
        private var shakeTask: Runnable? = null
        /**
         * Persists across rebinds of this holder: it prevents a second loop from starting and
         * tells a queued run to exit.
         */
        private var isShaking = false

        fun bind(
            item: ListenCashRewardItem,
            position: Int,
            totalPlaybackTime: Long,
            nextCountdownIndex: Int,
        ) {
            val ctx = this@ListenCashRewardListAdapter.context

            // 重置所有属性（防 ViewHolder 复用残留）
            binding.root.alpha = 1f
            binding.clCashPacket.alpha = 1f

            // 计算状态：判定顺序 CLAIMED > PENDING > COUNTDOWN > LOCKED
            val state = when {
                item.isClaimed -> CashRewardState.CLAIMED
                totalPlaybackTime >= item.durationSeconds -> CashRewardState.PENDING
                position == nextCountdownIndex -> CashRewardState.COUNTDOWN
                else -> CashRewardState.LOCKED
            }

            // 现金包摇晃动画（仅 PENDING 状态，且需要防重复启动）
            val imgView = binding.clCashPacket
            // Rebinding an already-shaking holder as PENDING posts nothing new, so the loop never
            // runs twice.
            if (state == CashRewardState.PENDING) {
                if (!isShaking) {
                    isShaking = true
                    // 每 4400ms 一个周期，前 2400ms 内摆动三次，最大角度 6°
                    val shakeRunnable = object : Runnable {
                        override fun run() {
                            // A run already queued before the flag was cleared exits here instead
                            // of reposting.
                            if (!isShaking) return
                            val time = SystemClock.uptimeMillis()
                            // Phase is taken from uptimeMillis, so all shaking cards move in step.
                            // The sine gives three full swings of ±6° in 2400 ms; for example,
                            // cycle 200 gives sin(π/2)·6 = 6°. The remaining 2000 ms stay at 0°.
                            val cycle = (time % 4400L).toFloat()
                            // The run reposts itself to the view's queue, so it keeps running
                            // until isShaking turns false.
                            imgView.rotation = if (cycle < 2400f) {
                                (kotlin.math.sin(cycle * (6 * Math.PI) / 2400f) * 6.0).toFloat()
                            } else 0f
                            // 持续循环
                            binding.clCashPacket.post(this)
                        }
                    }
                    shakeTask = shakeRunnable
                    imgView.post(shakeRunnable)
                }
            } else {
                // 非 PENDING 状态，停止动画
                isShaking = false
                // Clearing the flag and removing the callback together stop the loop.
                shakeTask?.let { imgView.removeCallbacks(it) }
                shakeTask = null
                // Clears any tilt left by the last animation step.
                imgView.rotation = 0f
            }

            // 时长标签：默认灰色时长文字，PENDING/CLAIMED 在下方替换为状态文字
            val durationLabelColor = ctx.getColor(R.color.color_818181)
            val tvDuration = binding.tvDuration
            tvDuration.setTextColor(durationLabelColor)
            tvDuration.typeface = Typeface.DEFAULT
            tvDuration.text = item.durationLabel

            // 根据状态设置样式
            when (state) {
                CashRewardState.PENDING -> {
                    imgView.setBackgroundResource(R.drawable.icon_cash_task_wait_claim)
                    bindAmountText(binding.tvAmount, item.amountYuan, ctx.getColor(R.color.color_FF4444))
                    // The PENDING label replaces the duration text set above.
                    tvDuration.text = "待领取"
                    tvDuration.setTextColor(ctx.getColor(R.color.color_FF4444))
                    tvDuration.typeface = Typeface.DEFAULT_BOLD
                }
                CashRewardState.CLAIMED -> {
                    imgView.setBackgroundResource(R.drawable.icon_cash_task_claimed)
                    bindAmountText(binding.tvAmount, item.amountYuan, ctx.getColor(R.color.color_92DEAD))
                    tvDuration.text = "已提现"
                }
                // Both states draw the same way; they differ only in how countdownIndex classifies
                // them.
                CashRewardState.COUNTDOWN, CashRewardState.LOCKED -> {
                    imgView.setBackgroundResource(R.drawable.icon_cash_task_normal)
                    bindAmountText(binding.tvAmount, item.amountYuan, ctx.getColor(R.color.color_10BB4D))
                }
            }
        }
    }

    companion object {
        /** 现金包金额双字号：数字部分较大，"元"较小，整体使用指定颜色 */
        fun bindAmountText(textView: TextView, amountYuan: String, @ColorInt color: Int) {
            // Any "元" already present is stripped first. "12.5元" gives "12.5": length 4, so sizes
            // 16 and 9. "8" gives sizes 18 and 10. Without "元", the whole trimmed string is used.
            val amountStr = amountYuan.substringBefore("元").trim()
            val targetStr = amountStr + "元"
            val firstSize = if (amountStr.length >= 2) 16 else 18
            val subSize = if (amountStr.length >= 2) 9 else 10
            val span = SpannableString(targetStr)
            // The true flag makes the sizes dip values rather than pixels.
            span.setSpan(AbsoluteSizeSpan(firstSize, true), 0, amountStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(AbsoluteSizeSpan(subSize, true), amountStr.length, targetStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // A single colour covers both the number and the unit.
            span.setSpan(ForegroundColorSpan(color), 0, targetStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = span
        }
    }
}
