package cn.veldelor.lib_base

/** Play order: SEQUENCE plays the list once, LOOP repeats one track, LIST_LOOP repeats the list. */
enum class PlayMode { SEQUENCE, LOOP, LIST_LOOP, SHUFFLE }
