package cn.zalvatec.koudai.main.ui.me.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.SystemUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R

/**
 * 关于我们：应用图标、名称和当前版本。
 */
class AboutUsActivity : BaseActivity<ViewBinding, ViewModel>() {

    override fun getViewBinding(): ViewBinding {
        val root = layoutInflater.inflate(R.layout.activity_about_us, null)
        return ViewBinding { root }
    }

    override fun createViewModel() = object : ViewModel() {}

    override fun initView() {
        setStatusBarTextColor(true)
        findViewById<TextView>(R.id.tv_about_back).singleClick { finish() }
        findViewById<TextView>(R.id.tv_about_version).text = "版本 V${SystemUtil.getVerName(this)}"
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }
    }
}
