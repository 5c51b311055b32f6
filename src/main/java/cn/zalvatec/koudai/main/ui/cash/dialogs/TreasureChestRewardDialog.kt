/*
 * Dialog for the lucky treasure chest. It shows the reward just earned, how many chests were
 * opened today and a horizontal strip of chests, and it runs a one-second countdown for the chest
 * that is cooling down. The host supplies data through newInstance or updateStatus and reacts
 * through the listener setters. render() pushes the stored fields into the views and restarts the
 * countdown. While seconds remain, the main button reports a watch-video tap; after that it
 * reports a claim tap. onCountdownFinished fires when the timer reaches zero.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.DialogTreasureChestRewardBinding
import cn.zalvatec.koudai.databinding.ItemTreasureChestBinding
import cn.zalvatec.koudai.main.ui.cash.model.LuckyBagStatus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 幸运宝箱弹窗：展示开箱奖励与宝箱进度；当前宝箱冷却中时可看视频提前开启，冷却结束后可直接领取。
 */
class TreasureChestRewardDialog : BaseDialogFragment<DialogTreasureChestRewardBinding>() {

    enum class ChestStatus { OPENED, COUNTDOWN, LOCKED }

    /**
     * countdownSeconds is only shown for COUNTDOWN items. A null coinAmount is shown as a question
     * mark.
     */
    data class TreasureChestItem(
        val index: Int,
        val coinAmount: Int?,
        val status: ChestStatus,
        val countdownSeconds: Int?
    )

    companion object {
        fun newInstance(
            rewardCoins: Int,
            currentIndex: Int,
            totalCount: Int,
            chests: List<TreasureChestItem>,
            showReward: Boolean,
            countdownSeconds: Int?
        ) = TreasureChestRewardDialog().apply {
            this.rewardCoins = rewardCoins
            this.currentIndex = currentIndex
            this.totalCount = totalCount
            this.chests = chests
            this.showReward = showReward
            // A null countdown means no cooldown, so the button starts in the claim state.
            this.remainingSeconds = countdownSeconds ?: 0
        }
    }

    private var rewardCoins = 0
    private var currentIndex = 0
    private var totalCount = 0
    private var chests: List<TreasureChestItem> = emptyList()
    private var showReward = false
    private var remainingSeconds = 0
    /**
     * Held so that each render cancels the previous ticker. If two loops ran at once, each would
     * decrement remainingSeconds and the timer would run twice as fast.
     */
    private var countdownJob: Job? = null

    private var onDestroyed: (() -> Unit)? = null
    private var onWatchVideoClick: (() -> Unit)? = null
    private var onCloseClick: (() -> Unit)? = null
    private var onClaimClick: (() -> Unit)? = null
    private var onCountdownFinished: (() -> Unit)? = null

    var treasureChestAdapter: TreasureChestAdapter? = null

    fun setOnDestroyedListener(listener: () -> Unit) { onDestroyed = listener }
    fun setOnWatchVideoClickListener(listener: () -> Unit) { onWatchVideoClick = listener }
    fun setOnCloseClickListener(listener: () -> Unit) { onCloseClick = listener }
    fun setOnClaimClickListener(listener: () -> Unit) { onClaimClick = listener }
    fun setOnCountdownFinishedListener(listener: () -> Unit) { onCountdownFinished = listener }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogTreasureChestRewardBinding.inflate(inflater, container, false)

    override fun initView() {
        super.initView()
        treasureChestAdapter = TreasureChestAdapter()
        binding.rvTreasureChests.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.rvTreasureChests.adapter = treasureChestAdapter
        binding.ivClose.singleClick(500L) {
            onCloseClick?.invoke()
            dismiss()
        }
        binding.btnWatchVideo.singleClick(500L) {
            // 冷却中：看视频提前开启；冷却结束：直接领取
            if (remainingSeconds > 0) onWatchVideoClick?.invoke() else onClaimClick?.invoke()
        }
        render()
    }

    /** 领取或看完视频后，用最新宝箱状态刷新弹窗 */
    fun updateStatus(
        status: LuckyBagStatus,
        shouldReward: Boolean,
        countdownSeconds: Int,
        chests: List<TreasureChestItem>,
        rewardAmount: Int
    ) {
        currentIndex = status.currentIndex
        totalCount = status.total
        showReward = shouldReward
        remainingSeconds = countdownSeconds
        rewardCoins = rewardAmount
        this.chests = chests
        // Before the view exists, the new values are only stored; the render() call in initView
        // shows them later.
        if (view != null) render()
    }

    private fun render() {
        binding.tvTitle.text = if (showReward) "恭喜获得" else "宝箱开启中"
        binding.llAmount.visibility = if (showReward) View.VISIBLE else View.GONE
        binding.tvMainAmount.text = rewardCoins.toString()
        binding.tvRewardSummary.text = "今日已开${currentIndex}/${totalCount}个宝箱"
        treasureChestAdapter?.setList(chests)
        binding.rvTreasureChests.post(TreasureChestWidthRunnable(binding.rvTreasureChests, this))
        startCountdown()
    }

    private fun startCountdown() {
        countdownJob?.cancel()
        // The label is set before the early return, so a zero count still shows the claim text.
        updateButton()
        if (remainingSeconds <= 0) return
        // Scoped to the view lifecycle, so the loop stops when the view is destroyed. Cancellation
        // interrupts delay(), so in that case onCountdownFinished is not called.
        countdownJob = viewLifecycleOwner.lifecycleScope.launch {
            while (remainingSeconds > 0) {
                delay(1000L)
                remainingSeconds--
                chests = chests.map {
                    if (it.status == ChestStatus.COUNTDOWN) it.copy(countdownSeconds = remainingSeconds) else it
                }
                treasureChestAdapter?.setList(chests)
                updateButton()
            }
            onCountdownFinished?.invoke()
        }
    }

    private fun updateButton() {
        binding.btnWatchVideo.text = if (remainingSeconds > 0) {
            "看视频立即开启 ${formatSeconds(remainingSeconds)}"
        } else {
            "开宝箱"
        }
    }

    override fun onDestroy() {
        // Called on every destruction of the fragment, including ones not caused by the close
        // button, so it does not by itself mean the user closed the dialog.
        onDestroyed?.invoke()
        super.onDestroy()
    }

    /**
     * Minutes are not capped at 60: 125 gives 2:05, and 3700 gives 61:40.
     */
    private fun formatSeconds(seconds: Int) = String.format("%d:%02d", seconds / 60, seconds % 60)

    inner class TreasureChestAdapter :
        BaseQuickAdapter<TreasureChestItem, TreasureChestAdapter.ChestViewHolder>(R.layout.item_treasure_chest) {

        // Zero keeps the layout's own width. A positive value overrides each item's width when it
        // is bound.
        private var itemWidth = 0

        inner class ChestViewHolder(val binding: ItemTreasureChestBinding) : BaseViewHolder(binding.root)

        fun setItemWidth(width: Int) {
            itemWidth = width
            /**
             * The whole list is refreshed because every bound item must pick up the new width.
             */
            notifyDataSetChanged()
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) =
            ChestViewHolder(ItemTreasureChestBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun convert(holder: ChestViewHolder, item: TreasureChestItem) {
            if (itemWidth > 0) {
                holder.itemView.layoutParams = holder.itemView.layoutParams.apply { width = itemWidth }
            }
            val b = holder.binding
            val position = holder.bindingAdapterPosition
            b.chestNumber.text = "第${item.index + 1}个"
            b.coinAmount.text = item.coinAmount?.let { "${it}金币" } ?: "?"
            b.countdown.visibility = if (item.status == ChestStatus.COUNTDOWN) View.VISIBLE else View.GONE
            b.countdown.text = item.countdownSeconds?.let(::formatSeconds).orEmpty()
            b.treasureChest.alpha = if (item.status == ChestStatus.LOCKED) 0.5f else 1f
            val active = context.getColor(R.color.color_FF4444)
            val inactive = context.getColor(R.color.color_D9D9D9)
            b.center.shapeDrawableBuilder
                .setSolidColor(if (item.status == ChestStatus.LOCKED) inactive else active).intoBackground()
            // The first item hides its left connector and the last hides its right one, so the
            // strip has no loose lines at either end.
            b.leftProgress.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
            b.rightProgress.visibility = if (position < data.lastIndex) View.VISIBLE else View.INVISIBLE
        }
    }
}
