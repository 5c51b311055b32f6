/*
 * Wraps the fragment's loading of more similar recommendations as a no-argument function, ignoring
 * the kind argument.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

class AlbumSimilarRefreshAction(private val fragment: AlbumSimilarRecommendFragment, @Suppress("UNUSED_PARAMETER") kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.loadMoreSimilarRecommend()
    }
}
