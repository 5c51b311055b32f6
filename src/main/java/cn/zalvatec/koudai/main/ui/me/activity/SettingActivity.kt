/*
 * Builds the settings screen: it shows the app version and the total cache size, shows
 * account-only entries when a user is logged in, and attaches a click handler to each menu row.
 * Every handler runs the same 500 ms debounce, storing the click time on the view itself. A
 * handler that passes opens a web page or another screen, shows a dialog, or calls into
 * SettingViewModel. Cache clearing, the environment switch and logout write their results back
 * into views of this page. The binding and view model come from the two factory overrides below
 * and are cast back to their concrete types wherever they are used.
 */
package cn.zalvatec.koudai.main.ui.me.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.DataManagerUtils
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SystemUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.databinding.ActivitySettingBinding
import cn.zalvatec.koudai.main.ui.dialogs.SettingCustomDialog
import cn.zalvatec.koudai.main.ui.me.vm.SettingViewModel
import cn.zalvatec.koudai.main.ui.web.H5Activity
import cn.zalvatec.koudai.main.utils.track.SettingTracker
import cn.zalvatec.tracker.Tracker
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * 设置页
 */
class SettingActivity : BaseActivity<ViewBinding, ViewModel>() {

    /**
     * Obtains the view model through a ViewModelProvider scoped to this activity. The handlers
     * later cast the base-typed viewModel to SettingViewModel, so this override must keep
     * returning that type.
     */
    override fun createViewModel(): ViewModel {
        // 返回 ViewModel 实例
        val settingViewModel: SettingViewModel = ViewModelProvider(this)[SettingViewModel::class.java]
        return settingViewModel
    }

    override fun getViewBinding(): ViewBinding {
        // The inflated binding is handed to the base class as a plain ViewBinding. Every use in
        // this class casts it back to ActivitySettingBinding, so the two must stay in step.
        return ActivitySettingBinding.inflate(layoutInflater)
    }

    override fun initData() {
        super.initData()

        // 设置当前版本号和总缓存大小
        (binding as ActivitySettingBinding).apply {
            // The version name is read from SystemUtil each time data is initialised and prefixed
            // with the fixed label text.
            tvVersion.text = "当前版本号 V${SystemUtil.getVerName(this@SettingActivity)}"
            // This is the formatted size string from DataManagerUtils. The clear-cache handler
            // compares the same kind of string against "0.00MB" to decide whether there is
            // anything to clear.
            tvCacheSize.text = DataManagerUtils.getTotalCacheSize(this@SettingActivity)
        }
    }

    override fun initView() {
        super.initView()

        // Debounce window in milliseconds, shared by every click handler below. Each handler
        // subtracts the view's stored click time from the current time, runs its action only when
        // the gap is at least this value, and then stores the current time whether or not the
        // action ran. So a burst of taps keeps pushing the window forward. With a stored time of
        // 1000, a tap at 1300 is skipped (300 < 500) but stores 1300. A tap at 1700 is then
        // skipped too (400 < 500). Only a tap at 2300 (600 ≥ 500) runs the action.
        val delayTime = 500L

        (binding as ActivitySettingBinding).apply {
            // 控制登出按钮和注销按钮的可见性
            btnLogout.visibility = if (UserManager.isLoggedIn()) View.VISIBLE else View.GONE
            // The logout button and the account cancellation row use the same login check, read
            // once while the view is set up. Nothing in this class changes their visibility again.
            itemCancelAccount.visibility = if (UserManager.isLoggedIn()) View.VISIBLE else View.GONE

            // 控制环境切换入口可见性
            if (NetworkConfig.isEnvironmentSwitchable) {
                // The row is only ever made visible here. When switching is not allowed, its
                // visibility stays as the layout defines it.
                itemSwitchEnvironment.visibility = View.VISIBLE
                // The label starts with the current environment's display name. The switch dialog
                // below updates it after a new choice.
                tvEnvironment.text = NetworkConfig.currentEnvironmentDisplayName
            }

            // 返回按钮点击事件
            titleBar.setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar?) {
                    // The left title-bar button simply closes this screen.
                    finish()
                }

                override fun onTitleClick(titleBar: TitleBar?) {
                    // 标题点击逻辑（当前为空）
                }

                override fun onRightClick(titleBar: TitleBar?) {
                    // 右侧按钮点击逻辑（当前为空）
                }
            })

            // 页面曝光埋点
            SettingTracker.trackPageExposure("main")

            // 仅记录点击时间，无其他操作
            itemTestLogin.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemTestLogin.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemTestLogin.getLastClickTime() >= delayTime) {
                }
                itemTestLogin.setLastClickTime(currentTimeMillis)
            }

            // 隐私协议点击事件
            itemPrivacyPolicy.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemPrivacyPolicy.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemPrivacyPolicy.getLastClickTime() >= delayTime) {
                    // The click event is sent only when the debounce check passes, and before the
                    // web page opens.
                    Tracker.trackClick("setting", "privacy_agreement")
                    // H5Activity receives a page title and a fixed address for the policy page.
                    H5Activity.start(this@SettingActivity, "隐私协议", "https://www.appsite.example/src/privacy-policy.html")
                }
                // The time is stored even when the click was ignored, which extends the debounce
                // window as described for delayTime.
                itemPrivacyPolicy.setLastClickTime(currentTimeMillis)
            }

            // 用户协议点击事件
            itemUserAgreement.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemUserAgreement.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemUserAgreement.getLastClickTime() >= delayTime) {
                    Tracker.trackClick("setting", "user_agreement")
                    // Same pattern as the privacy row, with its own tracking name and page
                    // address.
                    H5Activity.start(this@SettingActivity, "用户协议", "https://www.appsite.example/src/user-agreement.html")
                }
                itemUserAgreement.setLastClickTime(currentTimeMillis)
            }

            // 意见反馈点击事件
            itemFeedback.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemFeedback.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemFeedback.getLastClickTime() >= delayTime) {
                    // The feedback screen opens without a tracking event, unlike the agreement
                    // rows.
                    FeedbackActivity.start(this@SettingActivity)
                }
                itemFeedback.setLastClickTime(currentTimeMillis)
            }

            // 检查更新点击事件
            itemCheckUpdate.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemCheckUpdate.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemCheckUpdate.getLastClickTime() >= delayTime) {
                    // The version check is left to the view model. It receives this activity and
                    // supportFragmentManager as arguments.
                    Tracker.trackClick("setting", "check_update")
                    (viewModel as SettingViewModel).checkVersion(this@SettingActivity, supportFragmentManager)
                }
                itemCheckUpdate.setLastClickTime(currentTimeMillis)
            }

            // 清理缓存点击事件逻辑
            itemClearCache.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemClearCache.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemClearCache.getLastClickTime() >= delayTime) {
                    Tracker.trackClick("setting", "clear_cache")
                    // 获取当前总缓存大小
                    val cacheSize = DataManagerUtils.getTotalCacheSize(this@SettingActivity)
                    // Only the exact string "0.00MB" counts as empty. For example, "0.00MB" shows
                    // the toast, while "12.34MB" or a size in another unit opens the confirmation
                    // dialog.
                    if (cacheSize == "0.00MB") {
                        // 提示无缓存数据
                        ToastUtils.showShort("当前无缓存数据，无需清理")
                    } else {
                        // 弹出对话框提示是否清理
                        val dialogInterface = SettingCustomDialog(
                            this@SettingActivity,
                            "确定清理缓存吗？",
                            "清理后本地临时数据将被删除，不会影响账号信息",
                            "取消",
                            null,
                            "确认",
                            { _ ->
                                // 清理当前所有缓存
                                DataManagerUtils.clearAllCache(this@SettingActivity)
                                // 更新页面上显示的缓存大小
                                (binding as ActivitySettingBinding).apply {
                                    // After clearing, the size is read again rather than set to
                                    // zero. The label therefore shows what DataManagerUtils
                                    // reports once clearAllCache returns. This listener is the
                                    // confirm button's; the cancel button has no listener.
                                    tvCacheSize.text = DataManagerUtils.getTotalCacheSize(this@SettingActivity)
                                }
                            }
                        )
                        // The dialog is shown through the activity's fragment manager under the
                        // tag "custom_dialog". The contact dialog below uses the same tag.
                        dialogInterface.show(
                            supportFragmentManager,
                            "custom_dialog"
                        )
                    }
                }
                itemClearCache.setLastClickTime(currentTimeMillis)
            }

            // 推送设置点击事件
            itemPushSettings.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemPushSettings.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemPushSettings.getLastClickTime() >= delayTime) {
                    // The push settings screen opens without a tracking event.
                    PushSettingsActivity.start(this@SettingActivity)
                }
                itemPushSettings.setLastClickTime(currentTimeMillis)
            }

            // 联系我们点击事件
            itemContactUs.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemContactUs.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemContactUs.getLastClickTime() >= delayTime) {
                    Tracker.trackClick("setting", "contact_service")
                    // 弹出对话框提示用户复制邮箱地址
                    val dialogInterface = SettingCustomDialog(
                        this@SettingActivity,
                        "联系我们",
                        "请将问题反馈给一下邮箱，客服人员会在3个工作日内及时与您取得联系。\n邮箱：service@appsite.example",
                        "取消",
                        View.OnClickListener { view -> Tracker.trackClick("setting", "service_cancel") },
                        "复制邮箱",
                        View.OnClickListener { view ->
                            Tracker.trackClick("setting", "service_copy_email")
                            // 复制邮箱到剪贴板
                            SystemUtil.copyToClipboard(
                                this@SettingActivity,
                                "service@appsite.example"
                            )
                            // The toast follows the clipboard copy, inside the copy button's
                            // listener, which also sends its own click event. The cancel button
                            // sends a separate event.
                            ToastUtils.showShort("邮箱已复制")
                        }
                    )
                    // The popup exposure event is sent just before show, so it is recorded once
                    // for each click that passes the debounce check.
                    Tracker.trackExposure("setting", "service_popup")
                    dialogInterface.show(
                        supportFragmentManager,
                        "custom_dialog"
                    )
                }
                itemContactUs.setLastClickTime(currentTimeMillis)
            }

            // 注销账号点击事件
            itemCancelAccount.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemCancelAccount.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemCancelAccount.getLastClickTime() >= delayTime) {
                    // The click is tracked first. The cancellation flow is then left to the view
                    // model, which is given this activity and supportFragmentManager.
                    Tracker.trackClick("setting", "cancel_account_btn")
                    (viewModel as SettingViewModel).cancelAccount(this@SettingActivity, supportFragmentManager)
                }
                itemCancelAccount.setLastClickTime(currentTimeMillis)
            }

            // 青少年模式点击事件逻辑
            itemTeenMode.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemTeenMode.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemTeenMode.getLastClickTime() >= delayTime) {
                    // The teen mode and about-us rows only start their screens after the debounce
                    // check, without tracking events.
                    TeenModeSettingActivity.start(this@SettingActivity)
                }
                itemTeenMode.setLastClickTime(currentTimeMillis)
            }

            // 关于我们点击事件
            itemAboutUs.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemAboutUs.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemAboutUs.getLastClickTime() >= delayTime) {
                    AboutUsActivity.start(this@SettingActivity)
                }
                itemAboutUs.setLastClickTime(currentTimeMillis)
            }

            // 环境切换入口
            itemSwitchEnvironment.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - itemSwitchEnvironment.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - itemSwitchEnvironment.getLastClickTime() >= delayTime) {
                    // The current environment is read when the dialog opens, so the preselected
                    // choice reflects any earlier switch made on this screen.
                    val currentEnv = NetworkConfig.currentEnvironment
                    // The choice list holds the display names of all Environment values, in the
                    // enum's declaration order.
                    val envNames = NetworkConfig.Environment.values().map { it.displayName }.toTypedArray()
                    // The preselected index is 0 for DEV and 1 for any other environment. In the
                    // handler below, index 0 maps back to DEV and any other index to PROD.
                    val checkedIndex = if (currentEnv != NetworkConfig.Environment.DEV) 1 else 0
                    androidx.appcompat.app.AlertDialog.Builder(this@SettingActivity)
                        .setTitle("切换环境")
                        .setSingleChoiceItems(envNames, checkedIndex) { dialog, which ->
                            val selectedEnv = if (which == 0) {
                                NetworkConfig.Environment.DEV
                            } else {
                                NetworkConfig.Environment.PROD
                            }
                            // 切换当前环境
                            NetworkConfig.setEnvironment(selectedEnv)
                            // 更新界面显示
                            tvEnvironment.text = selectedEnv.displayName
                            // A choice takes effect at once: the environment is stored, the label
                            // is updated and the chooser is closed, all before the restart prompt
                            // appears. Picking "稍后" keeps the new environment without restarting.
                            dialog.dismiss()
                            // 弹出重启确认框
                            androidx.appcompat.app.AlertDialog.Builder(this@SettingActivity)
                                .setTitle("提示")
                                .setMessage("环境已切换为「${selectedEnv.displayName}」，请重启应用以使配置生效。")
                                .setPositiveButton("立即重启") { _, _ ->
                                    val intent = packageManager.getLaunchIntentForPackage(packageName)
                                    // The launch intent may be null, so the flags are added
                                    // through a safe call. CLEAR_TASK together with NEW_TASK
                                    // starts the launcher activity in a fresh task.
                                    intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intent)
                                    // The current process is killed right after the relaunch
                                    // request, so the new environment setting is read when the app
                                    // starts again.
                                    android.os.Process.killProcess(android.os.Process.myPid())
                                }
                                .setNegativeButton("稍后", null)
                                .show()
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
                // The stored time covers only the row click. Choices made inside the dialogs are
                // not debounced.
                itemSwitchEnvironment.setLastClickTime(currentTimeMillis)
            }

            // 退出登录点击事件逻辑
            btnLogout.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - btnLogout.getLastClickTime()} delayTime = $delayTime")
                if (currentTimeMillis - btnLogout.getLastClickTime() >= delayTime) {
                    // 退出登录
                    Tracker.trackClick("setting", "logout_btn")
                    (viewModel as SettingViewModel).logout()
                    // 监听退出登录结果
                    (viewModel as SettingViewModel).logoutResult.observe(this@SettingActivity) { result ->
                        if (result) {
                            // A true result shows a success toast and closes this screen. False
                            // shows a failure toast and leaves the screen open.
                            ToastUtils.showShort("退出登录成功")
                            finish()
                        } else {
                            ToastUtils.showShort("退出登录失败")
                        }
                    }
                }
                btnLogout.setLastClickTime(currentTimeMillis)
            }
        }
    }

    companion object {
        /**
         * Starts this screen with an explicit intent from the given Context. No extras are passed,
         * and no intent flags are added.
         */
        fun start(context: Context) {
            val intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
