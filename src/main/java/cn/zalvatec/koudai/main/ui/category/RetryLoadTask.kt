/*
 * With kind 0, target must be a CategoryAlbumListActivity or the cast throws. Every other kind
 * does nothing.
 */
package cn.zalvatec.koudai.main.ui.category

/** Load-more callback of CategoryAlbumListActivity's list (kind 0): asks for the next page. */
class RetryLoadTask(private val target: Any, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (kind == 0) (target as CategoryAlbumListActivity).viewModel.loadMore()
    }
}
