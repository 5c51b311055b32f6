/*
 * Renders reward cards that unlock as accumulated playback time reaches each item's required
 * seconds. Each bind picks one of four states for a card from the item's claimed flag,
 * totalPlaybackTime, and a cached index of the one card that shows a countdown. Setting
 * totalPlaybackTime or replacing the list recomputes that index, and the setter also redraws every
 * row. Row taps are debounced per view at 500 ms and are passed on only for pending items. When a
 * pending item is tapped, the earliest pending item is passed on, not the tapped one. Each pending
 * card runs a self-reposting runnable that shakes its coin icon.
 */
package cn.zalvatec.koudai.main.ui.cash.adapter

import android.graphics.Typeface
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemRewardCardBinding
import cn.zalvatec.koudai.main.ui.cash.model.RewardItem
import cn.zalvatec.koudai.main.ui.cash.section.RewardProgressHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RewardListAdapter : BaseQuickAdapter<RewardItem, RewardListAdapter.RewardViewHolder>(
    R.layout.item_reward_card
) {
    /**
     * Called only from the row click listener, and only when the tapped item is pending.
     */
    var onItemClick: ((RewardItem) -> Unit)? = null
    /**
     * Applied in convert only when positive, so 0 keeps the width from the layout.
     */
    var itemWidth: Int = 0  // 动态计算的 item 宽度
    var totalPlaybackTime: Long = 0  // 总播放时长（秒）
        set(value) {
            field = value
            // The index must be refreshed before notifyDataSetChanged, otherwise rebound rows
            // would compare their positions against the old countdown target.
            updateNextCountdownIndex()
            notifyDataSetChanged()
        }
    private var nextCountdownIndex: Int = -1  // 需要显示倒计时的礼包索引
    private fun updateNextCountdownIndex() {
        // Example: durations 60, 120 and 300 with total 100 and nothing claimed gives idx 1,
        // because item 0 is already reached. The result is -1 when every item is claimed or
        // reached.
        val idx = data.indexOfFirst { !it.isClaimed && totalPlaybackTime < it.durationSeconds }
        nextCountdownIndex = idx
    }

    override fun setList(list: Collection<RewardItem>?) {
        super.setList(list)
        // Recomputed after the new data is installed so the countdown target follows the replaced
        // list.
        updateNextCountdownIndex()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Registers the coin icon for BaseQuickAdapter's child-click callbacks, which are separate
     * from the whole-row listener set below.
     */
    init {
        // 设置子view点击事件
        addChildClickViewIds(R.id.clCoinIcon)
    }

    /**
     * Builds the holder from view binding so RewardViewHolder can reach its views through binding.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val binding = ItemRewardCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RewardViewHolder(binding)
    }


    /**
     * In bind, CLAIMED is checked first, then PENDING, then COUNTDOWN, so a card gets the first
     * state that matches.
     */
    enum class RewardState {
        LOCKED,      // 未解锁
        COUNTDOWN,      // 倒计时中
        PENDING,    // 待领取
        CLAIMED    // 已领取
    }


    override fun onItemViewHolderCreated(holder: RewardViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(holder, viewType)
        // The last click time is stored on the view itself, so the debounce is per row view, not
        // per item.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val currentClickTime = System.currentTimeMillis()
                        val lastClickTime = v?.getLastClickTime()?:0L
                        val delayTime = 500L
                        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime -lastClickTime} delayTime = ${delayTime}")
                        // Example: taps at 1000 and 1300 ms differ by 300, which is under 500, so
                        // the second is ignored. The timestamp is still saved below for ignored
                        // taps, so taps kept 300 ms apart never get through.
                        if (currentClickTime - lastClickTime >= delayTime) {
                            val adapterPos = holder.adapterPosition
                            // Guards against a holder that is no longer bound or data that shrank
                            // since binding.
                            if (adapterPos != RecyclerView.NO_POSITION && adapterPos < data.size) {
                                val clickedItem = data[adapterPos]
                                val isPending = !clickedItem.isClaimed && totalPlaybackTime >= clickedItem.durationSeconds
                                if (isPending) {
                                    // 待领取
                                    val claimableItem = data.firstOrNull { !it.isClaimed && totalPlaybackTime >= it.durationSeconds }
                                    onItemClick?.invoke(claimableItem ?: clickedItem)
                                }
                            }
                        }
                        v?.setLastClickTime(currentClickTime)
                    }
                })

    }


    override fun convert(holder: RewardViewHolder, item: RewardItem) {
        // 设置动态计算的宽度
        if (itemWidth > 0) {
            val layoutParams = holder.itemView.layoutParams
            layoutParams.width = itemWidth
            holder.itemView.layoutParams = layoutParams
        }

        // This position and nextCountdownIndex are both indexes into data, and bind compares them
        // to choose the countdown card.
        val position = holder.adapterPosition
        val previousItem = if (position > 0) data[position - 1] else null
        holder.bind(item, position, previousItem, totalPlaybackTime, nextCountdownIndex)
    }

    inner class RewardViewHolder(val binding: ItemRewardCardBinding) : BaseViewHolder(binding.root) {

        /**
         * Belongs to the holder, not the item, so a recycled holder rebound to a non-pending item
         * must stop the running shake below.
         */
        private var shaking = false
        private var shakeTask: Runnable? = null

        fun bind(item: RewardItem, position: Int, previousItem: RewardItem?, totalPlaybackTime: Long, nextCountdownIndex: Int) {
            val pos = position
            val context = this@RewardListAdapter.context
            // Holders are reused, so alpha, text, colour and typeface are reset here before the
            // state-specific settings.
            binding.root.alpha = 1f
            binding.durationText.text = item.duration
            // 重置文字颜色和字体
            binding.durationText.setTextColor(context.getColor(R.color.color_818181))
            binding.durationText.typeface = Typeface.DEFAULT
            binding.coinAmountTopText.setText("${item.coinAmount}")
            binding.coinAmountBottomText.setText("${item.coinAmount}")
            val requiredDuration = item.durationSeconds
            val isClaimed = item.isClaimed
            val isPending = !isClaimed && totalPlaybackTime >= requiredDuration
            // The cached index is the first unclaimed item whose duration is not yet reached, so
            // this card can never also be pending.
            val isCountdown = pos == nextCountdownIndex
            // 确定礼包状态
            val rewardState = when {
                isClaimed -> RewardState.CLAIMED
                isPending -> RewardState.PENDING
                isCountdown -> RewardState.COUNTDOWN
                else -> RewardState.LOCKED
            }
            // 待领取状态：图标左右摇晃
            if (rewardState == RewardState.PENDING) {
                // Prevents a second runnable from being posted when a pending card is rebound
                // while it is already shaking.
                if (!shaking) {
                    shaking = true
                    // 使用自主定时器实现摇晃：摇晃2.4秒（3个来回），停顿2秒
                    val shakeRunnable = object : Runnable {
                        val totalDuration = 4400f  // 周期总时长2.4+2=4.4秒
                        val shakeDuration = 2400f  // 摇晃阶段时长2.4秒
                        override fun run() {
                            if (!shaking) return
                            // The phase comes from the shared uptime clock, so all shaking icons
                            // move in step. Example: uptime 10300 gives 10300 % 4400 = 1500, which
                            // is under 2400. The angle is then 1500·6π/2400 = 3.75π, sin is about
                            // -0.707, and the rotation is about -4.24 degrees.
                            val currentTime = SystemClock.uptimeMillis() % totalDuration.toLong()
                            if (currentTime < shakeDuration) {
                                // 摇晃阶段：使用sin函数实现平滑的左右摇晃
                                // currentTime从0到2400，转换为0到6π（3个周期）
                                val angle = (currentTime * 6 * Math.PI / shakeDuration)
                                binding.coinIconLayout.rotation = (Math.sin(angle) * 6.0).toFloat()  // 摇晃角度为6度
                            } else {
                                // 停顿阶段：保持在原位（角度为0）
                                binding.coinIconLayout.rotation = 0f
                            }

                            // 继续下一帧
                            binding.coinIconLayout.post(this)
                        }
                    }
                    shakeTask = shakeRunnable
                    binding.coinIconLayout.post(shakeRunnable)
                }
            } else {
                // 非待领取状态，停止摇晃
                shaking = false
                // Removing the pending callback stops the shake at once; clearing the flag alone
                // would only end it on the next run.
                shakeTask?.let { binding.coinIconLayout.removeCallbacks(it) }
                shakeTask = null
                binding.coinIconLayout.rotation = 0f
            }

            // 设置各个状态
            when (rewardState) {
                RewardState.CLAIMED -> {
                    binding.coinAmountTopText.visibility = View.VISIBLE
                    binding.coinAmountBottomText.visibility = View.GONE
                    binding.coinIconLayout.setBackgroundResource(R.drawable.icon_red_packet_white_earn)
                    binding.durationText.text = "已领取"
                    binding.coinIconLayout.alpha = 1f
                    // The whole claimed card is dimmed to half opacity, and the reset at the start
                    // of bind restores full opacity on rebind.
                    binding.root.alpha = 0.5f
                }
                RewardState.PENDING -> {
                    binding.coinAmountTopText.visibility = View.VISIBLE
                    binding.coinAmountBottomText.visibility = View.GONE
                    binding.coinIconLayout.setBackgroundResource(R.drawable.icon_red_packet_over)
                    binding.durationText.text = "待领取"
                }
                RewardState.COUNTDOWN -> {
                    binding.coinAmountTopText.visibility = View.GONE
                    binding.coinAmountBottomText.visibility = View.VISIBLE
                    binding.coinIconLayout.setBackgroundResource(R.drawable.icon_red_packet_normal)
                    val remainingSeconds = (requiredDuration - totalPlaybackTime).toInt().coerceAtLeast(0)
                    // If nothing remains, the text stays at item.duration as set at the start of
                    // bind.
                    if (remainingSeconds > 0) {
                        binding.durationText.text = RewardProgressHelper.formatListenEarnCardCountdown(
                            remainingSeconds
                        )
                    }
                    binding.coinIconLayout.alpha = 1f
                }
                // A locked card keeps the item's duration text and the default grey style.
                RewardState.LOCKED -> {
                    binding.coinAmountTopText.visibility = View.GONE
                    binding.coinAmountBottomText.visibility = View.VISIBLE
                    binding.coinIconLayout.setBackgroundResource(R.drawable.icon_red_packet_normal)
                    binding.coinIconLayout.alpha = 1f
                }
            }
            // Pending emphasis is applied after the state branch, and other states rely on the
            // reset at the start of bind to undo it.
            if (rewardState == RewardState.PENDING) {
                binding.durationText.typeface = Typeface.DEFAULT_BOLD
                binding.durationText.setTextColor(context.getColor(R.color.color_FF4444))
            }
        }

    }
}
