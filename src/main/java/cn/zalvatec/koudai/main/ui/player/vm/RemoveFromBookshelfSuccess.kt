/*
 * A thin suspend wrapper that must be called from a coroutine; it takes an album off the
 * bookshelf.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.zalvatec.koudai.main.ui.player.api.AlbumRepository

/**
 * 移出追听。
 *
 * 调用 `AlbumRepository.removeFromBookshelf(albumId.toString())`，
 * 把结果原样作为 Boolean 返回给调用方（VM）。
 */
internal suspend fun removeFromBookshelfSuccess(
    repository: AlbumRepository,
    albumId: Long,
): Boolean {
    // The Long id becomes its decimal string, so 42 is passed as "42".
    return repository.removeFromBookshelf(albumId.toString())
}
