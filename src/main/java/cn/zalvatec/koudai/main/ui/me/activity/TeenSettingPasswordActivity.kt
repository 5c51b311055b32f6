package cn.zalvatec.koudai.main.ui.me.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.veldelor.lib_base.views.PasswordCallback
import cn.veldelor.lib_base.views.PasswordMode
import cn.zalvatec.koudai.databinding.ActivityTeenSettingPasswordBinding

/**
 * 设置青少年模式密码：4 位数字输入两次，一致才保存（即开启青少年模式），不一致则从头再设。
 */
class TeenSettingPasswordActivity : BaseActivity<ActivityTeenSettingPasswordBinding, ViewModel>() {

    override fun getViewBinding() = ActivityTeenSettingPasswordBinding.inflate(layoutInflater)

    override fun createViewModel() = object : ViewModel() {}

    override fun initView() {
        setStatusBarTextColor(true)
        binding.ivBack.singleClick { finish() }
        binding.passwordEditText.setPasswordCallback(object : PasswordCallback {
            override fun onFirstPasswordSet(password: String) = step(PasswordMode.CONFIRM_SET, password)

            override fun onPasswordConfirmed(password: String) {
                SharedPreferencesUtil.putString(TeenModeSettingActivity.TEEN_PASSWORD, password)
                ToastUtils.showShort("青少年模式已开启")
                finish()
            }

            override fun onPasswordMismatch() {
                ToastUtils.showShort("两次输入的密码不一致，请重新设置")
                step(PasswordMode.FIRST_SET, "")
            }
        })
        step(PasswordMode.FIRST_SET, "")
    }

    private fun step(mode: PasswordMode, firstEntry: String) {
        val confirming = mode == PasswordMode.CONFIRM_SET
        binding.tvPasswordTitle.text = if (confirming) "确认密码" else "设置密码"
        binding.tvPasswordTips.text = if (confirming) "请再次输入4位数字密码" else "开启青少年模式需设置4位数字密码"
        binding.passwordEditText.setPasswordMode(mode)
        binding.passwordEditText.setSavedPassword(firstEntry)
        binding.passwordEditText.clearInput()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TeenSettingPasswordActivity::class.java))
        }
    }
}
