/*
 * Asks albumRepository whether an album is on the bookshelf, returning its answer unchanged.
 */
package cn.zalvatec.koudai.main.ui.player.vm

/**
 * 请求书架状态
 */
suspend fun PlayerDetailViewModel.fetchBookshelfStatus(albumId: Long): Boolean? {
    val status = albumRepository.checkBookshelfStatus(albumId.toString())
    return status
}
