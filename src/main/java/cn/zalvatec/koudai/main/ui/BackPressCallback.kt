/*
 * Handles the system back press for MainActivity: the pager first goes back to page 0, then the
 * press either sends the task to the background or runs an exit-confirmation step. All state lives
 * on MainActivity (exitPending, exitJob, lastBackPressTime, backPressInterval).
 */
package cn.zalvatec.koudai.main.ui

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.ToastUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BackPressCallback(
    private val mainActivity: MainActivity
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        if (mainActivity.binding.viewPager.currentItem != 0) {
            mainActivity.binding.viewPager.setCurrentItem(0, false)
            // The task is posted 500 ms later so the page switch settles first. The return skips
            // all exit handling for this press.
            mainActivity.binding.root.postDelayed(ReturnToTabTask(mainActivity, 2), 500L)
            return
        }
        if (!mainActivity.exitPending) {
            mainActivity.exitJob?.cancel()
            mainActivity.exitJob = null
            mainActivity.moveTaskToBack(true)
            return
        }

        val now = System.currentTimeMillis()
        val intervalMs = mainActivity.backPressInterval
        val lastTime = mainActivity.lastBackPressTime
        if (now - lastTime >= intervalMs) {
            mainActivity.checkAndShowWechatPaymentDialog()
        } else {
            ToastUtils.showShort("再点一次就退出 APP 了")
            mainActivity.exitPending = false
            mainActivity.exitJob?.cancel()
            // Cancel-then-relaunch keeps a single timer. exitPending stays false for 5000 ms, so a
            // press in that window reaches moveTaskToBack.
            mainActivity.exitJob = mainActivity.lifecycleScope.launch {
                delay(5000)
                mainActivity.exitPending = true
            }
        }
    }
}
