/*
 * Shows a report form for one report type, which arrives as a code and description in the intent
 * extras, and sends the user's written description to the repository. The companion start() puts
 * the type pair into the intent, and initView reads it back with the same defaults and shows the
 * description. Tapping submit runs submitReport, which checks the text, records a tracking event,
 * locks the button through the submitting flag and calls the repository in lifecycleScope. Success
 * closes the page; a false result or an exception unlocks the button so the user can retry.
 */
package cn.zalvatec.koudai.main.ui.player

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.ActivityReportBinding
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.tracker.Tracker
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import kotlinx.coroutines.launch

/**
 * 举报页面
 * 用户选择举报原因后，填写具体描述并提交
 */
class ReportActivity : BaseActivity<ViewBinding, ViewModel>() {

    private val reportBinding get() = binding as ActivityReportBinding
    private val repository = CashRepository()
    /**
     * These defaults match the ones in start() and the intent fallbacks in initView, so a launch
     * without extras still sends a full type pair.
     */
    private var reportType: String = "SQDS"
    private var reportTypeDescription: String = "色情低俗"
    /**
     * Set to true when a request starts and back to false only when it fails; on success the page
     * finishes with it still true.
     */
    private var submitting = false

    override fun getViewBinding(): ViewBinding {
        return ActivityReportBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): ViewModel {
        return object : ViewModel() {}
    }

    override fun initView() {
        super.initView()
        setStatusBarTextColor(true)

        // 获取参数
        reportType = intent.getStringExtra(EXTRA_REPORT_TYPE) ?: "SQDS"
        reportTypeDescription = intent.getStringExtra(EXTRA_REPORT_TYPE_DESCRIPTION) ?: "色情低俗"
        reportBinding.tvReportType.text = "举报类型: $reportTypeDescription"

        // 标题栏返回
        reportBinding.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                finish()
            }
            override fun onTitleClick(titleBar: TitleBar) {}
            override fun onRightClick(titleBar: TitleBar) {}
        })

        // 提交按钮
        reportBinding.btnSubmit.singleClick(delayTime = 500L) {
            submitReport()
        }
    }

    /**
     * 提交举报
     */
    private fun submitReport() {
        // Any tap that reaches here while a request is running returns at once, whatever the click
        // delay.
        if (submitting) return

        // Input that is only whitespace trims to empty and is rejected before any tracking or
        // network work.
        val content = reportBinding.etContent.text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.showShort("请填写具体描述")
            return
        }

        // 埋点：点击提交举报
        Tracker.trackClick("player", "report_submit", mapOf("type" to (intent.getStringExtra(EXTRA_REPORT_TYPE) ?: ""), "content_length" to content.length))

        submitting = true
        reportBinding.btnSubmit.isEnabled = false
        reportBinding.btnSubmit.text = "提交中..."

        // The coroutine is bound to the activity lifecycle, so it is cancelled if the page is
        // destroyed before the repository returns.
        lifecycleScope.launch {
            try {
                val success = repository.submitReport(reportType, reportTypeDescription, content)
                if (success) {
                    ToastUtils.showShort("举报提交成功")
                    finish()
                } else {
                    ToastUtils.showShort("举报提交失败，请稍后重试")
                    // This reset and the one in the catch block restore the submit button so the
                    // user can try again.
                    submitting = false
                    reportBinding.btnSubmit.isEnabled = true
                    reportBinding.btnSubmit.text = "提交"
                }
            } catch (e: Exception) {
                LogCatUtils.e("ReportActivity", "提交举报失败", e)
                ToastUtils.showShort("举报提交失败，请稍后重试")
                submitting = false
                reportBinding.btnSubmit.isEnabled = true
                reportBinding.btnSubmit.text = "提交"
            }
        }
    }

    companion object {
        const val EXTRA_REPORT_TYPE = "extra_report_type"
        const val EXTRA_REPORT_TYPE_DESCRIPTION = "extra_report_type_description"

        /**
         * Both arguments are optional; a call with only a context opens the page with the default
         * type pair.
         */
        fun start(context: Context, reportType: String = "SQDS", reportTypeDescription: String = "色情低俗") {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(EXTRA_REPORT_TYPE, reportType)
            intent.putExtra(EXTRA_REPORT_TYPE_DESCRIPTION, reportTypeDescription)
            context.startActivity(intent)
        }
    }
}
