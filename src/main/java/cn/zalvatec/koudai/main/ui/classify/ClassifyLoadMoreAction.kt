package cn.zalvatec.koudai.main.ui.classify

// Loads the next page of albums for ClassifyContentFragment.
class ClassifyLoadMoreAction(
    val fragment: ClassifyContentFragment,
    val index: Int
) : () -> Unit {

    override fun invoke() {
        // Both branches load the next album page, so index does not change the behaviour.
        when (index) {
            0 -> fragment.viewModel.loadMoreAlbums()
            else -> fragment.viewModel.loadMoreAlbums()
        }
    }
}
