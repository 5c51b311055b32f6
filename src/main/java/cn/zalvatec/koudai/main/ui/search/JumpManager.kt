/*
 * Stores at most one deferred navigation and performs it later against a given activity; jump
 * clears the slot before acting, so each stored jump runs at most once.
 */
package cn.zalvatec.koudai.main.ui.search

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import kotlinx.coroutines.launch

enum class JumpPriority { LOW, HIGH }

enum class CommonJumpType { ALBUM_DETAIL }

/** Where to go: [bookId] is the album id for [CommonJumpType.ALBUM_DETAIL]. */
data class JumpState(val type: CommonJumpType, val bookId: String? = null)

/** Holds one pending jump (a lower priority does not replace a higher one); [jump] performs and clears it. */
object JumpManager {
    private var pending: Pair<JumpPriority, JumpState>? = null

    fun set(priority: JumpPriority, state: JumpState) {
        // Enum order makes HIGH beat LOW; an empty slot counts as LOW, and an equal priority
        // replaces the stored jump.
        if (priority >= (pending?.first ?: JumpPriority.LOW)) pending = priority to state
    }

    fun jump(activity: AppCompatActivity) {
        val state = pending?.second ?: return
        pending = null
        when (state.type) {
            CommonJumpType.ALBUM_DETAIL -> {
                // A missing or non-numeric id drops the jump; the album detail is fetched in the
                // activity's lifecycle scope and opens only when non-null, tagged with the source
                // search.
                val id = state.bookId?.toLongOrNull() ?: return
                activity.lifecycleScope.launch {
                    QtfmRepository().getChannelOnDemandDetail(id)?.let { AlbumDetailActivity.start(activity, it, "search") }
                }
            }
        }
    }
}
