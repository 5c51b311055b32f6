/*
 * Adds an album to the bookshelf, passing its id as a string.
 */
package cn.zalvatec.koudai.main.ui.player.vm

/**
 * 添加到书架
 */
suspend fun PlayerDetailViewModel.addToBookshelf(albumId: Long): Boolean {
    val success = albumRepository.addToBookshelf(albumId.toString())
    return success
}
