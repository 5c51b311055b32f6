package cn.zalvatec.koudai.main.ui.me.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.ActivityTeenModeSettingBinding
import cn.zalvatec.koudai.main.ui.cash.dialogs.PasswordInputDialog

/**
 * 青少年模式说明页：未开启时去设置密码开启；已开启（存有 teen_password）时验证密码后关闭。
 */
class TeenModeSettingActivity : BaseActivity<ActivityTeenModeSettingBinding, ViewModel>() {

    override fun getViewBinding() = ActivityTeenModeSettingBinding.inflate(layoutInflater)

    override fun createViewModel() = object : ViewModel() {}

    override fun initView() {
        setStatusBarTextColor(true)
        binding.ivBack.singleClick { finish() }
        binding.btnOpen.singleClick {
            if (!isTeenModeOn()) {
                TeenSettingPasswordActivity.start(this)
                return@singleClick
            }
            val dialog = PasswordInputDialog.newInstance()
            dialog.setCallback(object : PasswordInputDialog.PasswordDialogCallback {
                override fun onPasswordVerified(success: Boolean) {
                    if (!success) {
                        ToastUtils.showShort("密码错误，请重新输入")
                        return
                    }
                    SharedPreferencesUtil.remove(TEEN_PASSWORD)
                    ToastUtils.showShort("青少年模式已关闭")
                    showState()
                }

                override fun onDialogDismissed(isForgot: Boolean) {
                    if (isForgot) ToastUtils.showShort("请联系客服重置密码")
                }
            })
            dialog.show(supportFragmentManager, "PasswordInputDialog")
        }
    }

    override fun onResume() {
        super.onResume()
        showState()
    }

    private fun isTeenModeOn() = SharedPreferencesUtil.getString(TEEN_PASSWORD).isNotEmpty()

    private fun showState() {
        binding.btnOpen.text = if (isTeenModeOn()) "关闭青少年模式" else "开启青少年模式"
    }

    companion object {
        const val TEEN_PASSWORD = "teen_password"

        fun start(context: Context) {
            context.startActivity(Intent(context, TeenModeSettingActivity::class.java))
        }
    }
}
