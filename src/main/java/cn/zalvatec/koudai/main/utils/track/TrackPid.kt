/*
 * Defines the constant page-id strings: a shared global id plus ids for individual screens such as
 * login, home, player and withdraw.
 */
package cn.zalvatec.koudai.main.utils.track

object TrackPid {
    const val GLOBAL = "global"

    const val LOGIN = "login"
    const val HOME = "home"
    const val CATEGORY = "category"
    const val ACTIVITY = "activity"
    const val MINE = "mine"

    const val DETAIL = "detail"
    const val PLAYER = "player"
    const val SEARCH = "search"

    const val WITHDRAW = "withdraw"
    const val SETTING = "setting"
}
