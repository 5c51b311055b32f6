package cn.veldelor.lib_base

/** State of [AudioPlayerManager]'s player (from Player.STATE_* and isPlaying). */
enum class PlayerState { IDLE, BUFFERING, READY, PLAYING, PAUSED, ENDED, ERROR }
