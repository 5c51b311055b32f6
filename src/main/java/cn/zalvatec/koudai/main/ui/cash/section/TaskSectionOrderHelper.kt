/*
 * Rearranges task cards inside a vertical LinearLayout and resets their margins so visible
 * neighbours sit 8dp apart. reorder is the entry point, and refreshTaskCardChainMargins only
 * forwards to it. It finds the cards by view ID and hides the separator lines. It then moves a
 * leading group with reinsertCards, rebuilds the listen-cash chain with reorderListenCashCards,
 * and places the new-comer cards according to hasNewComer7Day. Every move removes views first and
 * re-adds them at computed child indices, so the order of these steps decides the final child
 * order and which margin wins.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.zalvatec.koudai.R

internal object TaskSectionOrderHelper {
    /**
     * 新人提现卡片的容器ID
     * 作为一个整体单元进行位置管理
     */
    val newComerWithdrawIds = arrayOf(R.id.clNewComerWithdraw)

    /** 体内链卡片的排列顺序 */
    private val listenCashIds = arrayOf(
        R.id.clListenCashWithdraw, R.id.clListenEarn,
        R.id.sclVideoTask, R.id.clContinuousListenBenefit,
        R.id.clDrinkWaterTask, R.id.clSignInReminder,
    )

    /** 获取8dp对应的像素值，用于卡片间距 */
    private fun getSpacingPx(taskContainer: LinearLayout): Int =
        (8 * taskContainer.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * 按 listenCashIds 的顺序重新排列卡片，
     * 并为每个卡片设置正确的上边距（8dp间距），底部边距置 0。
     */
    private fun reorderListenCashCards(taskContainer: LinearLayout) {
        // IDs not found in this layout are dropped by mapNotNull, so the chain is rebuilt from
        // whichever of the six cards exist, still in listenCashIds order.
        val cards = listenCashIds.mapNotNull { taskContainer.findViewById<View>(it) }
        if (cards.isEmpty()) return

        val spacing = getSpacingPx(taskContainer)
        val firstCard = cards.first()
        // The first card found in listenCashIds order marks where the chain is re-inserted.
        // findViewById searches all descendants but indexOfChild only looks at direct children, so
        // a card nested deeper gives -1 and nothing is moved.
        val firstIndex = taskContainer.indexOfChild(firstCard)
        if (firstIndex < 0) return

        val firstParams = firstCard.layoutParams as? LinearLayout.LayoutParams
        // Read before removal so the chain's first card keeps its current top margin; params that
        // are not LinearLayout params count as 0.
        val firstTopMargin = firstParams?.topMargin ?: 0

        // All cards are removed before any is re-added so indices are not disturbed mid-way; e.g.
        // if the first card sits at index 3 and the others at 5 and 7, they are re-added at 3, 4
        // and 5 in listenCashIds order.
        cards.forEach { taskContainer.removeView(it) }

        var insertIndex = firstIndex
        // The existing params are copied through the LinearLayout.LayoutParams copy constructor,
        // so the margin changes below go into a new object rather than the one the card held.
        cards.forEachIndexed { idx, card ->
            val params = (card.layoutParams as? LinearLayout.LayoutParams)?.let { LinearLayout.LayoutParams(it) }
                ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The first card keeps its old margin and a GONE card gets 0. A visible card gets 8dp
            // only if some earlier card in the chain is visible. E.g. if the second and third
            // cards are GONE and the fourth is visible, the fourth still gets 8dp because the
            // first card counts. If the first three cards are all GONE, the fourth gets 0.
            val topMargin = when {
                idx == 0 -> firstTopMargin
                card.visibility == View.GONE -> 0
                cards.subList(0, idx).any { it.visibility != View.GONE } -> spacing
                else -> 0
            }
            params.topMargin = topMargin
            // Clearing bottom margins leaves the gap between two cards equal to the lower card's
            // top margin alone.
            params.bottomMargin = 0
            card.layoutParams = params
            // insertIndex advances after each add, so the chain ends up contiguous from
            // firstIndex.
            taskContainer.addView(card, insertIndex)
            insertIndex++
        }
    }

    /**
     * 按给定的 cards 顺序重新插入到 taskContainer 的原位置。
     * 逐个 reinsert：它们在容器内的实际顺序 = cards 的顺序。
     * 并为每个卡片设置正确的上边距（8dp间距），底部边距置 0。
     */
    private fun reinsertCards(taskContainer: LinearLayout, cards: List<View>) {
        if (cards.isEmpty()) return

        // 取仍在容器中的卡片里最靠前的 index 作为重新插入起点；都不在容器中则直接返回。
        val insertIndex = cards.map { taskContainer.indexOfChild(it) }.filter { it >= 0 }.minOrNull() ?: return

        // 先从容器中全部移除，避免重复引用冲突
        cards.forEach { taskContainer.removeView(it) }

        val spacing = getSpacingPx(taskContainer)

        // 重新插入并设置间距
        val topMarginPx = if (insertIndex == 1) getSpacingPx(taskContainer) else 0
        // Here the card's own params object is changed in place, not copied. The first card gets
        // 8dp only when the block starts at child index 1, and 0 otherwise. Every later card gets
        // 8dp whether or not it is visible. E.g. three cards whose lowest index was 1 are re-added
        // at 1, 2 and 3, each with an 8dp top margin.
        cards.forEachIndexed { idx, card ->
            val params = (card.layoutParams as? LinearLayout.LayoutParams)
                ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topMargin = when {
                idx == 0 -> topMarginPx
                else -> spacing
            }
            params.bottomMargin = 0
            // Setting the params back on the view makes it request a new layout even though the
            // same object was edited.
            card.layoutParams = params
            // insertIndex + idx puts the cards side by side in list order, starting at the lowest
            // index any of them had.
            taskContainer.addView(card, insertIndex + idx)
        }
    }

    /**
     * 刷新任务卡片链间距，等同于 [reorder]。
     */
    fun refreshTaskCardChainMargins(taskContainer: LinearLayout, hasNewComer7Day: Boolean) {
        reorder(taskContainer, hasNewComer7Day)
    }

    /**
     * 统一管理卡片位置排序和间距
     */
    fun reorder(taskContainer: LinearLayout, hasNewComer7Day: Boolean) {
        // clNewComer, clListenCashWithdraw and clListenEarn are required; if any is missing the
        // method returns before hiding or moving anything. clSignInReminder and llLineTwo are
        // optional.
        val clNewComer = taskContainer.findViewById<View>(R.id.clNewComer) ?: return
        val clWithdraw = taskContainer.findViewById<View>(R.id.clListenCashWithdraw) ?: return
        val clListenEarn = taskContainer.findViewById<View>(R.id.clListenEarn) ?: return
        val clSignInReminder = taskContainer.findViewById<View>(R.id.clSignInReminder)
        val llLineTwo = taskContainer.findViewById<View>(R.id.llLineTwo)

        // 0. 余额卡分隔线（llLineListenCash / llLineAfterListenCash）恒隐藏
        listOf(R.id.llLineListenCash, R.id.llLineAfterListenCash).forEach { id ->
            taskContainer.findViewById<View>(id)?.visibility = View.GONE
        }

        // In both branches reinsertCards runs before reorderListenCashCards. The second pass
        // rewrites the top margins of every chain card, including clListenCashWithdraw and
        // clListenEarn, so the margins set by reinsertCards only last for cards outside
        // listenCashIds.
        if (hasNewComer7Day) {
            // 1. 体外、体内和体内2元再次置顶顺序 (体外 -> 体内 -> 体内2元)
            reinsertCards(taskContainer, listOf(clNewComer, clWithdraw, clListenEarn))
            // 体内链卡片按 listenCashIds 顺序重排并设置间距
            reorderListenCashCards(taskContainer)

            // 2. 把新人提现卡片 (clNewComerWithdraw) 放在 clNewComer 下面
            val cardsToMove = newComerWithdrawIds.mapNotNull { taskContainer.findViewById<View>(it) }
            if (cardsToMove.isNotEmpty()) {
                cardsToMove.forEach { taskContainer.removeView(it) }

                val spacing = getSpacingPx(taskContainer)
                // indexOfChild gives -1 when clNewComer is not a direct child, which makes
                // insertIndex 0; the check below treats that as "do not re-add".
                var insertIndex = taskContainer.indexOfChild(clNewComer) + 1
                if (insertIndex > 0) {
                    cardsToMove.forEachIndexed { index, card ->
                        val params = (card.layoutParams as? LinearLayout.LayoutParams)
                            ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Only the first moved card gets an 8dp top margin and later ones get 0.
                        // Bottom margins are left as they were. With the single ID in
                        // newComerWithdrawIds, clNewComerWithdraw ends up directly below
                        // clNewComer with an 8dp gap.
                        params.topMargin = if (index == 0) spacing else 0
                        card.layoutParams = params
                        taskContainer.addView(card, insertIndex)
                        insertIndex++
                    }
                }
            }

            // 3. llLine、llLineTwo 不需要显示, 所以都隐藏掉
            taskContainer.findViewById<View>(R.id.llLineTwo)?.visibility = View.GONE
            taskContainer.findViewById<View>(R.id.llLine)?.visibility = View.GONE

            // 4. 给 clListenCashWithdraw 设置上间距
            taskContainer.findViewById<View>(R.id.clListenCashWithdraw)?.let { card ->
                (card.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    params.topMargin = getSpacingPx(taskContainer)
                    // This runs after reorderListenCashCards, so its 8dp replaces the top margin
                    // that pass kept for the chain's first card.
                    card.layoutParams = params
                }
            }

            // Returning here keeps the non-7-day steps below from also running on the same layout.
            return
        }

        // 非 7 日新人分支，先隐藏 llLineTwo
        llLineTwo?.visibility = View.GONE

        // 1. 体内和体内2元再次置顶顺序 (体内 -> 体内2元)
        reinsertCards(taskContainer, listOf(clWithdraw, clListenEarn))
        // 体内链卡片按 listenCashIds 顺序重排并设置间距
        reorderListenCashCards(taskContainer)

        // 2. 将 clNewComer 移动到 clSignInReminder 下面
        clSignInReminder?.let { signInReminder ->
            taskContainer.removeView(clNewComer)
            // The reminder's index is read after clNewComer has been removed, so it already fits
            // the shortened child list; -1 + 1 = 0 means the reminder is not a direct child.
            val targetIndex = taskContainer.indexOfChild(signInReminder) + 1
            if (targetIndex > 0) {
                (clNewComer.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    params.topMargin = getSpacingPx(taskContainer)
                    params.bottomMargin = 0
                    clNewComer.layoutParams = params
                } ?: run {
                    // When clNewComer's current params are not LinearLayout params, fresh
                    // MATCH_PARENT by WRAP_CONTENT params with the same 8dp top margin are used.
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = getSpacingPx(taskContainer)
                        bottomMargin = 0
                    }
                    clNewComer.layoutParams = params
                }

                // clSignInReminder 底部边距置 0
                val signInParams = (signInReminder.layoutParams as? LinearLayout.LayoutParams)
                    ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                signInParams.bottomMargin = 0
                signInReminder.layoutParams = signInParams

                // The index is capped at childCount, the largest position addView accepts, which
                // means appending at the end.
                val safeIndex = targetIndex.coerceAtMost(taskContainer.childCount)
                taskContainer.addView(clNewComer, safeIndex)
            }
        }
    }

}
