package cn.veldelor.lib_base

/** Last player error: Media3's error code name and message. */
data class PlaybackErrorInfo(val errorCodeName: String, val message: String)
