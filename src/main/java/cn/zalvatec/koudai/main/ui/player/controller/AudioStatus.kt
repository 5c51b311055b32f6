package cn.zalvatec.koudai.main.ui.player.controller

/** 播放按钮所示的音频状态 */
enum class AudioStatus { READY }
