/*
 * Shows up to two floating coin bubbles for the tasks returned by the view model, and starts a
 * rewarded ad when one is tapped. It also follows the reward result flow and keeps a short retry
 * loop for results that arrive late. The click handler records the tapped task in pendingTaskId
 * and pendingViews. Reward results, or polling through consumeLastReward, clear that state, hide
 * the bubble and schedule a reload. lastEventId keeps a result from being handled twice, while
 * lateSuccessDeadline and retryGeneration bound and invalidate retries. setup must run before
 * triggerLoad does anything, and onDestroyView undoes setup so it can run again.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.utils.AnimationUtil
import cn.veldelor.lib_base.utils.PendingDialogScheduler
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.ad.RewardAdPreloader
import cn.zalvatec.koudai.main.ui.cash.model.BubbleCoinTask
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.tracker.Tracker

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 金币气泡 Section：两个悬浮气泡的展示、点击看激励广告，
 * 以及奖励结果监听与延迟到账重试。
 */
class BubbleCoinSection(
    private val fragment: Fragment,
    private val binding: FragmentCashBinding,
    private val viewModel: CashViewModel
) : CashSection {

    // 主线程 Handler，用于延迟刷新气泡列表
    private var mainHandler: Handler? = null
    // 延迟刷新任务句柄（onDestroyView 中取消）
    private var dismissTask: BubbleCoinLoadTask? = null
    /**
     * Guards setup against running twice and makes triggerLoad a no-op until setup has run;
     * onDestroyView resets it.
     */
    private var setupDone = false

    /** 已处理过的最近一次 reward 结果的 eventId，用于去重 */
    private var lastEventId: Long? = null

    // 当前点击等待奖励结果的任务 id
    private var pendingTaskId: String? = null

    /** 延迟到账 deadline（SystemClock.elapsedRealtime()，0=未启动） */
    private var lateSuccessDeadline: Long = 0

    /** 重试版本号；每次取消重试时 +1，使旧重试失效 */
    internal var retryGeneration: Int = 0
    /** 当前重试 task（用于 removeCallbacks） */
    internal var retryTask: BubbleCoinRetryTask? = null
    /**
     * Maps each tapped task id to the bubble view that was tapped, so that view can be hidden even
     * after its tag has changed.
     */
    private val pendingViews: MutableMap<String, View> = mutableMapOf()
    /**
     * Ids of tasks already rewarded; updateBubbleDisplay filters them out until triggerLoad clears
     * them on logout.
     */
    private val shownTaskIds = mutableSetOf<String>()

    /**
     * Removes the pending reload, invalidates retries and hides both bubbles. Clearing mainHandler
     * makes a later onRewardGranted skip posting a reload.
     */
    override fun onDestroyView() {
        dismissTask?.let {
            mainHandler?.removeCallbacks(it)
            dismissTask = null
        }
        cancelScheduledRetry()
        hideAllBubbles()
        pendingViews.clear()
        mainHandler = null
        setupDone = false
    }

    /** 隐藏两侧气泡。 */
    private fun hideAllBubbles() {
        hideBubble(binding.floatEarnCoin1)
        hideBubble(binding.floatEarnCoin2)
    }

    private fun resetPendingBubble() {
        pendingTaskId = null
        pendingViews.clear()
        lateSuccessDeadline = 0
        cancelScheduledRetry()
    }

    /**
     * Prefers the view recorded at click time; only when none is recorded does it scan both
     * bubbles for one whose tag holds this task.
     */
    private fun hideBubbleForTask(taskId: String) {
        pendingViews.remove(taskId)?.let {
            hideBubble(it)
            return
        }
        listOf(binding.floatEarnCoin1, binding.floatEarnCoin2).forEach { bubble ->
            if ((bubble.tag as? BubbleCoinTask)?.id == taskId) hideBubble(bubble)
        }
    }

    private fun cancelScheduledRetry() {
        // Bumping the generation before removing callbacks marks any retry task created earlier as
        // stale.
        retryGeneration++
        retryTask?.let { binding.root.removeCallbacks(it) }
        retryTask = null
    }

    /**
     * 调度一次延迟重试：从 [attempt] 开始取 retryDelays[attempt]，
     * 若取完仍未收到结果则 resetPendingBubble 收尾。
     */
    internal fun scheduleBubbleSuccessRetry(attempt: Int = 0) {
        // There is nothing to wait for if no tap is pending.
        if (pendingTaskId == null && pendingViews.isEmpty()) return
        if (lateSuccessDeadline > 0 &&
            SystemClock.elapsedRealtime() > lateSuccessDeadline
        ) {
            resetPendingBubble(); return
        }
        // A cached success that was not yet handled ends the loop at once, with no further post.
        if (consumeLastReward()) return
        // With four delays, attempts 0 to 3 wait 400, 800, 1600 and 2500 ms, and attempt 4 resets.
        // The waits add up to 5300 ms, inside the 6000 ms window.
        if (attempt >= retryDelays.size) { resetPendingBubble(); return }

        cancelScheduledRetry()
        // cancelScheduledRetry has already incremented the counter, so for example 4 becomes 5 and
        // then this makes 6. The new task's generation differs from every earlier one.
        val gen = ++retryGeneration
        val delay = retryDelays[attempt]
        val task = BubbleCoinRetryTask(gen, this, attempt)
        retryTask = task
        binding.root.postDelayed(task, delay)
    }

    /** 主动消费 RewardAdManager 缓存的最近一次结果，省去一次下一轮轮询。 */
    internal fun consumeLastReward(): Boolean {
        if (pendingTaskId == null && pendingViews.isEmpty()) return false
        val last = RewardAdManager.peekLastRewardResult() ?: return false
        if (last.scene != RewardAdManager.AdScene.BUBBLE_TASK || !last.success) return false
        val id = last.eventId
        // Results with an eventId at or below the last handled one are skipped; with none handled
        // yet, any eventId of 0 or more passes.
        if (id <= (lastEventId ?: -1L)) return false
        onRewardGranted(last); return true
    }

    private fun onRewardGranted(result: RewardAdManager.RewardResult) {
        // When ext is not a JSON object with a non-blank taskId, parseTaskId returns null and the
        // id recorded at click time is used.
        val taskId = result.ext.parseTaskId() ?: pendingTaskId
        // With no task id, the event is marked handled and the late-success window opens if it is
        // not open yet, so retries keep looking for a result that names a task.
        if (taskId == null) {
            lastEventId = result.eventId
            if (lateSuccessDeadline <= 0L) lateSuccessDeadline = SystemClock.elapsedRealtime() + lateSuccessWindowMs
            scheduleBubbleSuccessRetry(); return
        }
        lastEventId = result.eventId
        pendingTaskId = null
        lateSuccessDeadline = 0
        cancelScheduledRetry()
        // Recording the id keeps this task's bubble hidden on later loads even if the server still
        // returns it.
        shownTaskIds += taskId
        hideBubbleForTask(taskId)
        pendingViews.remove(taskId)
        ToastUtils.showShortGoldCoin(result.rewardAmount.toString())
        // A toast is shown for any amount, but the receive dialog is only queued for a positive
        // amount.
        if (result.rewardAmount > 0) {
            PendingDialogScheduler.enqueue(
                tag = "CashFragmentReceiveCoinDialog"
            ) { RewardAdManager.showReceiveCoinDialog(RewardAdManager.AdScene.BUBBLE_TASK) }
        }
        // 延迟一段时间后再拉一次最新气泡列表。
        dismissTask = BubbleCoinLoadTask(this).also {
            // mainHandler is null after onDestroyView, and then no reload is posted.
            mainHandler?.postDelayed(it, pollDelayMs)
        }
    }

    private fun updateBubbleDisplay(
        tasks: List<BubbleCoinTask>
    ) {
        // A cached bubble success is applied before filtering, so a reward that arrived while the
        // list was loading does not show its bubble again.
        val lastSuccess = RewardAdManager.peekLastRewardResult()
            ?.takeIf { it.scene == RewardAdManager.AdScene.BUBBLE_TASK && it.success }
        // A task id parsed from ext is used whatever its eventId; the pending id is only used when
        // the result is newer than lastEventId.
        lastSuccess?.let { r -> r.ext.parseTaskId() ?: pendingTaskId?.takeIf { r.eventId > (lastEventId ?: -1L) } }?.let {
            shownTaskIds += it
            hideBubbleForTask(it)
        }

        val visibleTasks = tasks.filterNot { it.id in shownTaskIds }
        // Example: tasks [a, b, c] with a already rewarded give visible [b, c], so b goes left and
        // c goes right, and the loop below still warms ads for both.
        when (visibleTasks.size) {
            0 -> hideAllBubbles()
            1 -> {
                showBubble(binding.floatEarnCoin1, binding.tvFloatCount1, visibleTasks[0])
                hideBubble(binding.floatEarnCoin2)
            }
            else -> {
                showBubble(binding.floatEarnCoin1, binding.tvFloatCount1, visibleTasks[0])
                showBubble(binding.floatEarnCoin2, binding.tvFloatCount2, visibleTasks[1])
            }
        }
        // 为每个可见气泡预热激励广告。
        visibleTasks.forEach { task ->
            RewardAdPreloader.warmBubble(fragment.requireContext(), AdSlotKey.GOLD_COIN_BUBBLE.adKey,
                task.id, task.coinsNumber)
        }
    }

    fun setup() {
        if (setupDone) return
        setupDone = true
        // ===== 气泡单击 -> 触发广告 =====
        binding.floatEarnCoin1.singleClick(500L) { onBubbleCoinClick(binding.floatEarnCoin1) }
        binding.floatEarnCoin2.singleClick(500L) { onBubbleCoinClick(binding.floatEarnCoin2) }

        mainHandler = Handler(Looper.getMainLooper())

        // 监听 reward result：独立 BUBBLE_TASK 订阅，结果到达后驱动延迟重试状态机。
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                RewardAdManager.rewardResultFlow.collect { result ->
                    if (result.scene != RewardAdManager.AdScene.BUBBLE_TASK) return@collect
                    // Each eventId is handled once, even if the flow emits it again after
                    // restarting with the lifecycle.
                    if (lastEventId != null && lastEventId == result.eventId) return@collect
                    if (result.success) {
                        onRewardGranted(result)
                    } else if (result.isLoadError) {
                        // 加载失败无到账事实 → 直接 reset 停止重试。
                        lastEventId = result.eventId
                        (result.ext.parseTaskId() ?: pendingTaskId)?.let { failedTaskId ->
                            pendingViews.remove(failedTaskId)
                            // A load error means no reward was given, so the failed tap is dropped
                            // and the retry loop stops.
                            if (pendingTaskId == failedTaskId) pendingTaskId = null
                        }
                        pendingTaskId = null
                        lateSuccessDeadline = 0
                        cancelScheduledRetry()
                    } else {
                        // A result that is neither a success nor a load error opens the
                        // late-success window and polls for a success that may still arrive.
                        if (lateSuccessDeadline <= 0L) {
                            lateSuccessDeadline = SystemClock.elapsedRealtime() + lateSuccessWindowMs
                        }
                        scheduleBubbleSuccessRetry()
                    }
                }
            }
        }

        triggerLoad()
    }

    /**
     * 触发一次气泡刷新。
     *
     * - 未登录：清空已展示记录与 pending 任务 + 取消重试 + 隐藏气泡；
     * - 已登录：若有 pending 残留先尝试扫尾，再拉取气泡列表。
     */
    fun triggerLoad() {
        if (!setupDone) return
        // Logging out drops every record of rewarded and pending tasks, so a new account starts
        // with the full bubble list.
        if (!UserManager.isLoggedIn()) {
            shownTaskIds.clear()
            pendingTaskId = null
            lateSuccessDeadline = 0
            cancelScheduledRetry()
            hideAllBubbles()
            return
        }
        // A tap left over from before the reload is either closed once its window has passed, or
        // settled from the cached result.
        if (pendingTaskId != null || pendingViews.isNotEmpty()) {
            if (lateSuccessDeadline > 0 &&
                SystemClock.elapsedRealtime() > lateSuccessDeadline
            ) {
                resetPendingBubble()
            } else {
                val consumed = consumeLastReward()
                // Checking retryTask keeps a second retry chain from starting while one is already
                // posted.
                if (!consumed && lateSuccessDeadline > 0 && retryTask == null) {
                    scheduleBubbleSuccessRetry()
                }
            }
        }

        // The list is fetched in the view's lifecycle scope; any exception hides both bubbles
        // rather than leaving stale ones on screen.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                val tasks = viewModel.getBubbleCoinsTask()
                updateBubbleDisplay(tasks.orEmpty())
            } catch (e: Exception) {
                hideAllBubbles()
            }
        }
    }

    /**
     * 气泡被点击时：上报 + 记录待发奖任务 + 走 RewardAdManager 激励广告流程。
     */
    private fun onBubbleCoinClick(view: View) {
        // The task comes from the tag set by showBubble; a hidden bubble has a null tag and
        // ignores taps.
        val task = view.tag as? BubbleCoinTask ?: return
        if (!fragment.isAdded || !fragment.isAdded) return

        // Any view other than the first bubble is reported as the right slot.
        val slotName = if (view == binding.floatEarnCoin1) "left" else "right"
        Tracker.trackClick(
            "withdraw",
            "coin_ball",
            mapOf("slot" to slotName, "coin_amount" to task.coinsNumber)
        )
        // The task id is passed as ext, so the reward result can be matched back to this bubble.
        pendingViews[task.id] = view
        pendingTaskId = task.id // 记录当前 bubble 供 onRewardGranted 取消
        RewardAdManager.launch(
            context = fragment.requireContext(),
            adKey = AdSlotKey.GOLD_COIN_BUBBLE.adKey,
            scene = RewardAdManager.AdScene.BUBBLE_TASK,
            rewardAmount = task.coinsNumber,
            ext = task.id
        )
    }

    /** 把气泡挂到对应控件上：可见 + tag 绑定 + 金币数 + 浮动动画。 */
    private fun showBubble(layout: ConstraintLayout, countView: TextView, task: BubbleCoinTask) {
        layout.visibility = View.VISIBLE
        // The tag is what onBubbleCoinClick and hideBubbleForTask read to find the task behind a
        // bubble.
        layout.tag = task
        countView.text = task.coinsNumber.toString()
        AnimationUtil.startFloatAnimations(listOf(layout), listOf(6f), listOf(1000L), listOf(0L))
    }

    private fun hideBubble(view: View) {
        view.visibility = View.GONE
        // Clearing the tag means the hidden bubble no longer matches any task id.
        view.tag = null
        AnimationUtil.stopFloatAnimations(listOf(view)) // 停止浮动动画
    }

    /**
     * Returns null for a null or non-JSON string, or for a missing or blank taskId.
     */
    private fun String?.parseTaskId(): String? = runCatching { JSONObject(this ?: return null).optString("taskId").takeIf{it.isNotBlank()} }.getOrNull()

    companion object {
        // Length of the late-success window in milliseconds, counted from the first result that
        // does not settle the tap.
        private const val lateSuccessWindowMs = 6_000L
        // Delay in milliseconds before the list is reloaded after a reward.
        private const val pollDelayMs = 20_000L
        private val retryDelays = longArrayOf(400L, 800L, 1600L, 2500L)
    }
}
