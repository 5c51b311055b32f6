package cn.zalvatec.koudai.main.ui.me.activity

import android.content.Context
import android.content.Intent
import androidx.activity.addCallback
import androidx.lifecycle.ViewModel
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.ActivityTeenJustInTimeBinding
import cn.zalvatec.koudai.main.ui.cash.dialogs.PasswordInputDialog
import unnamed.TeenModeTimeManager

/**
 * 青少年模式今日时长已用完：停止收听；只能关闭应用，或由家长输入密码后继续。
 */
class TeenJustInTimeActivity : BaseActivity<ActivityTeenJustInTimeBinding, ViewModel>() {

    override fun getViewBinding() = ActivityTeenJustInTimeBinding.inflate(layoutInflater)

    override fun createViewModel() = object : ViewModel() {}

    override fun initView() {
        setStatusBarTextColor(true)
        AudioPlayerManager.getInstance(this).pause()
        // The page cannot be left by back; only the two buttons lead on.
        onBackPressedDispatcher.addCallback(this) {}
        binding.btnItemClose.singleClick { finishAffinity() }
        binding.btnItemDelay.singleClick {
            val dialog = PasswordInputDialog.newInstance().setContent("输入青少年模式密码后可继续使用")
            dialog.setCallback(object : PasswordInputDialog.PasswordDialogCallback {
                override fun onPasswordVerified(success: Boolean) {
                    if (!success) {
                        ToastUtils.showShort("密码错误，请重新输入")
                        return
                    }
                    TeenModeTimeManager.getInstance(this@TeenJustInTimeActivity).teenModeActive.set(false)
                    finish()
                }

                override fun onDialogDismissed(isForgot: Boolean) {}
            })
            dialog.show(supportFragmentManager, "PasswordInputDialog")
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(context, TeenJustInTimeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
