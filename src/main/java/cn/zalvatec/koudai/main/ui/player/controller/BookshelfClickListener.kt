/*
 * Adds the current album to the player's bookshelf, or removes it, when the button is tapped. A
 * tap counts only when at least delayTime ms have passed since the last recorded tap on
 * singleClickView. A logged-out user is sent to login; otherwise the tap is tracked and the view
 * model does the add or remove.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.tracker.Tracker

class BookshelfClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val binder: PlayerControlsBinder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - singleClickView.getLastClickTime()} delayTime = $delayTime")
        // 点击间隔大于设置的时间才有效
        if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
            if (!UserManager.isLoggedIn()) {
                // A logged-out tap opens login, records no tracking event and changes no bookshelf
                // state.
                LoginActivity.start(binder.activity)
            } else {
                // With no albumId, an accepted tap does nothing.
                binder.viewModel.albumId?.let {
                    //book_id 收藏的书籍
                    //action 埋点动作。
                    val bookId = it
                    // An unset bookshelf state counts as not added, so the tap adds the album and
                    // tracks "add".
                    val isAdded = binder.viewModel.isAddedToBookshelf.value ?: false
                    Tracker.trackClick("player", "add_shelf", mapOf("book_id" to bookId.toString(), "action" to if(isAdded) "remove" else "add"))
                    if (isAdded) {
                        binder.viewModel.removeFromBookshelf(it)
                    } else {
                        binder.viewModel.addToBookshelf(it)
                    }
                }
            }
        }
        // Every tap becomes the new reference time, whether or not it was accepted. With delayTime
        // 500, taps at 0, 300 and 600 ms run only the first, because 600 − 300 is less than 500.
        singleClickView.setLastClickTime(currentClickTime)
    }
}
