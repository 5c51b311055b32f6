package cn.zalvatec.koudai.main.ui.me.activity

import android.content.Context
import android.content.Intent
import androidx.activity.addCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.ActivityTeenModeBinding
import cn.zalvatec.koudai.main.ui.cash.dialogs.PasswordInputDialog
import cn.zalvatec.koudai.main.ui.me.adapter.TeenModeAdapter
import cn.zalvatec.koudai.main.ui.me.model.TeenModeItem
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import kotlinx.coroutines.launch

/**
 * 青少年模式首页：只列出专辑卡片；离开要先验证青少年模式密码（验证通过即关闭青少年模式）。
 */
class TeenModeActivity : BaseActivity<ActivityTeenModeBinding, ViewModel>() {

    private val adapter = TeenModeAdapter()

    override fun getViewBinding() = ActivityTeenModeBinding.inflate(layoutInflater)

    override fun createViewModel() = object : ViewModel() {}

    override fun initView() {
        setStatusBarTextColor(true)
        binding.rvList.layoutManager = LinearLayoutManager(this)
        binding.rvList.adapter = adapter
        binding.ivClose.singleClick { verifyAndLeave() }
        onBackPressedDispatcher.addCallback(this) { verifyAndLeave() }
    }

    override fun initData() {
        lifecycleScope.launch {
            val albums = QtfmRepository().getChannelOnDemands(page = 1).orEmpty()
            adapter.setList(albums.mapIndexed { i, album ->
                TeenModeItem(album, if (i % 2 == 0) TeenModeItem.TYPE_LARGE else TeenModeItem.TYPE_SMALL)
            })
        }
    }

    private fun verifyAndLeave() {
        val dialog = PasswordInputDialog.newInstance()
        dialog.setCallback(object : PasswordInputDialog.PasswordDialogCallback {
            override fun onPasswordVerified(success: Boolean) {
                if (!success) {
                    ToastUtils.showShort("密码错误，请重新输入")
                    return
                }
                SharedPreferencesUtil.remove(TeenModeSettingActivity.TEEN_PASSWORD)
                ToastUtils.showShort("青少年模式已关闭")
                finish()
            }

            override fun onDialogDismissed(isForgot: Boolean) {
                if (isForgot) ToastUtils.showShort("请联系客服重置密码")
            }
        })
        dialog.show(supportFragmentManager, "PasswordInputDialog")
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TeenModeActivity::class.java))
        }
    }
}
