package cn.zalvatec.koudai.main.ui.popup

/**
 * The album a delete popup is opened for.
 */
data class DeleteAlbumInfo(val albumId: Long)
