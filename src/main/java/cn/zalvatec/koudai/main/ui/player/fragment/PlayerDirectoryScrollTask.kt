/*
 * Two Runnables scroll the fragment's chapter list, one to the very top and one to the current
 * chapter. Each scrolls only when the list's layout manager is a LinearLayoutManager and otherwise
 * does nothing.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import androidx.recyclerview.widget.LinearLayoutManager

class PlayerDirectoryScrollToTopTask(private val fragment: PlayerDirectoryBottomSheetFragment) : Runnable {
    override fun run() {
        (fragment.binding.rvChapterList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
    }
}

class PlayerDirectoryScrollTask(private val fragment: PlayerDirectoryBottomSheetFragment) : Runnable {
    override fun run() {
        // With no current chapter there is nothing to scroll to.
        val chapterId = fragment.currentChapterId ?: return
        val longId = chapterId.toLong()
        // Position is looked up in the list as currently displayed (ascending or reversed)
        val idx = (if (fragment.ascending) fragment.chapters else fragment.chapters.asReversed())
            .indexOfFirst { it.id == longId }
        // An index of -1 (chapter not in the list) skips scrolling. A match is posted to the
        // view's queue instead of being scrolled at once, and offset 0 aligns that row with the
        // top edge.
        if (idx >= 0) fragment.binding.rvChapterList.post { (fragment.binding.rvChapterList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(idx, 0) }
    }
}
