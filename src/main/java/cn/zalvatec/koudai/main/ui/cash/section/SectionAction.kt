/*
 * Wraps a target object and a kind code into a no-argument function, so each companion factory
 * returns a callback that runs that kind's behavior on its stored target when invoked. invoke
 * casts the target to the type its kind expects, so the target and kind must match; the factories
 * are what pair them correctly.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import kotlinx.coroutines.launch

// 根据 kind 执行对应区块的回调，其他取值直接执行传入的函数
class SectionAction(private val target: Any, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Launches the treasure-chest dialog coroutine in the fragment's view lifecycle scope,
            // so the coroutine is bound to that view's lifecycle.
            KIND_TREASURE -> with(target as TreasureChestSection) { fragment.viewLifecycleOwner.lifecycleScope.launch { showTreasureChestDialogCoroutine() } }
            KIND_REWARD_DISMISS -> with(target as AssetHeaderSection) {
                // Does nothing at all if the fragment is no longer added.
                if (!fragment.isAdded) return
                listenCashDeferred = false
                val from = deferFromFen
                // Picks the end value: a positive targetFen first, then earnPageCashFen, then
                // from. For example, targetFen 0 with no asset info gives to equal to from, so no
                // animation runs.
                val to = targetFen.takeIf { it > 0 } ?: assetInfo?.earnPageCashFen ?: from
                LogCatUtils.d("ListenCashAnim", "rewardDialogDismiss from=$from to=$to (cash=${assetInfo?.cash} listenCash=${assetInfo?.listenCashFen} earnPage=${assetInfo?.earnPageCashFen})")
                val fromStr = MoneyUtils.fenToYuanString(from)
                val toStr = MoneyUtils.fenToYuanString(to)
                LogCatUtils.d(*arrayOf<Any>("ListenCashAnim", "animateCashBalance from=$fromStr to=$toStr same=${fromStr == toStr}"))
                // The comparison uses the formatted yuan strings, so fen values that format the
                // same only refresh the display instead of animating.
                if (fromStr == toStr) updateBalanceDisplay(to)
                else binding.tvCashCount.apply { numberTextSize = getBalanceTextSize(toStr.length); animateNumber(toStr) { AnimateCashEndAction(toStr, this@with, to).invoke() } }.also { LogCatUtils.d("ListenCashAnim", "animateCashBalance started") }
            }
            // The click is tracked before the section's withdraw handler runs.
            KIND_WITHDRAW -> { WithdrawTracker.trackWithdrawClick("audiobook_cash"); (target as ListenCashWithdrawSection).onWithdrawClick() }
            else -> (target as () -> Unit).invoke()
        }
    }

    companion object {
        private const val KIND_TREASURE = 0
        private const val KIND_REWARD_DISMISS = 1
        private const val KIND_WITHDRAW = 2
        private const val KIND_GLOBAL = 3
        /**
         * Kinds outside 0 to 2 reach the else branch, which invokes the target as a function; this
         * factory depends on that branch.
         */
        fun global(action: () -> Unit): () -> Unit = SectionAction(action, KIND_GLOBAL)
        fun treasure(section: TreasureChestSection): () -> Unit = SectionAction(section, KIND_TREASURE)
        fun rewardDialogDismiss(section: AssetHeaderSection): () -> Unit = SectionAction(section, KIND_REWARD_DISMISS)
        fun withdraw(section: ListenCashWithdrawSection): () -> Unit = SectionAction(section, KIND_WITHDRAW)
    }
}
