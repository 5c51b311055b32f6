/*
 * Orders programs by id with the largest first.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram

/**
 * [QtfmProgram.id] 的降序比较。
 */
class DescendingProgramIdComparator : Comparator<QtfmProgram> {
    override fun compare(o1: QtfmProgram, o2: QtfmProgram): Int {
        // The operands are swapped: comparing ids 3 and 7 gives a positive result, so 7 comes
        // first.
        return o2.id.compareTo(o1.id)
    }
}
