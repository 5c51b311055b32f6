/*
 * Creates, refreshes and tears down the player page's two earning floating widgets, tied to the
 * activity lifecycle. Unless teen mode is active, setup builds a convert helper and a listen
 * helper. It registers each helper's FloatingViewHolder as a lifecycle observer, shows the helper
 * and posts a CheckInProgressTask one second later. Both helpers are then handed to
 * CashFloatingPositionCoordinator, which positions them. onResume re-initialises whichever helpers
 * exist, and release frees them and clears the coordinator's references.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.databinding.ActivityPlayerDetailBinding
import cn.zalvatec.koudai.main.utils.CashFloatingPositionCoordinator
import cn.zalvatec.koudai.main.utils.ConvertCashFloatingHelper
import cn.zalvatec.koudai.main.utils.FloatingViewHolder
import cn.zalvatec.koudai.main.utils.ListenCashFloatingHelper
import unnamed.TeenModeTimeManager

/**
 * 播放器页面赚钱悬浮窗管理。
 * 职责：setup / onResume / release 生命周期方法，isTeenModeActive 判断。
 */
class PlayerFloatingController(
    val activity: FragmentActivity,
    val binding: ActivityPlayerDetailBinding
) {
    /**
     * Stays null if setup returned early in teen mode, and becomes null again after release.
     */
    var convertHelper: ConvertCashFloatingHelper? = null
    var listenHelper: ListenCashFloatingHelper? = null

    /**
     * Teen mode counts as active only when a non-empty teen password is stored and the manager's
     * flag is set. An empty password skips the flag check entirely.
     */
    fun isTeenModeActive(): Boolean {
        val teenPassword = SharedPreferencesUtil.getString("teen_password", "")
        return teenPassword.isNotEmpty() &&
                TeenModeTimeManager.getInstance(activity).teenModeActive.get()
    }

    fun onResume() {
        val convert = convertHelper
        val listen = listenHelper
        // Both helpers are re-initialised before the coordinator recomputes positions. The convert
        // ring progress is synced last.
        convert?.let { it.initFloatingView() }
        listen?.let { it.initFloatingView() }
        CashFloatingPositionCoordinator.updatePositions()
        convert?.syncRingProgress()
    }

    fun release() {
        convertHelper?.let { it.release() }
        convertHelper = null
        listenHelper?.let { it.release() }
        listenHelper = null
        // The coordinator's shared references are cleared too, so it no longer holds helpers from
        // this released page.
        CashFloatingPositionCoordinator.convertHelper = null
        CashFloatingPositionCoordinator.listenHelper = null
    }

    fun setup() {
        // In teen mode neither helper is created, and the coordinator is left untouched.
        if (isTeenModeActive()) return

        val owner = activity
        val convert = ConvertCashFloatingHelper(owner)
        convert.initFloatingView()
        convert.floatingViewHolder = FloatingViewHolder(convert, 0)
        // The holder is created after initFloatingView and observed by the activity lifecycle. The
        // !! holds because the holder was assigned on the line above.
        owner.lifecycle.addObserver(convert.floatingViewHolder!!)
        convert.floatingControl?.show()
        convert.syncRingProgress()
        convert.clickCallback = FloatingVisibilityCallback(this@PlayerFloatingController, 0)
        binding.rootLayout.postDelayed(CheckInProgressTask(convert, 1), 1000)
        convertHelper = convert

        if (!isTeenModeActive()) {
            val listen = ListenCashFloatingHelper(owner)
            listen.initFloatingView()
            listen.floatingViewHolder = FloatingViewHolder(listen, 1)
            owner.lifecycle.addObserver(listen.floatingViewHolder!!)
            listen.floatingControl?.show()
            listen.clickCallback = FloatingVisibilityCallback(this@PlayerFloatingController, 1)
            binding.rootLayout.postDelayed(CheckInProgressTask(listen, 2), 1000)
            listenHelper = listen
        }

        // The coordinator receives both helpers before updatePositions is called.
        CashFloatingPositionCoordinator.convertHelper = convertHelper
        CashFloatingPositionCoordinator.listenHelper = listenHelper
        CashFloatingPositionCoordinator.updatePositions()
    }
}
