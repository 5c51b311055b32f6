package cn.veldelor.lib_base

/** One playable track; [id] is the media id, [duration] in milliseconds. */
data class AudioItem(
    val id: String,
    val title: String,
    val artist: String?,
    val coverUrl: String?,
    val audioUrl: String,
    val duration: Long,
    val albumId: String?,
    val trackNumber: Int?,
    val album: String? = null,
    val description: String? = null,
)
