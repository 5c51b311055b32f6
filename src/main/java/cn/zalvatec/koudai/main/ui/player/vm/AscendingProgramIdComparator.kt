/*
 * Orders programs by id with the smallest first; equal ids compare as 0, so a stable sort keeps
 * their order.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram

/**
 * [QtfmProgram.id] 的升序比较。
 */
class AscendingProgramIdComparator : Comparator<QtfmProgram> {
    override fun compare(o1: QtfmProgram, o2: QtfmProgram): Int {
        // Uses Long.compareTo rather than subtraction, so very large ids cannot overflow into the
        // wrong sign.
        return o1.id.compareTo(o2.id)
    }
}
