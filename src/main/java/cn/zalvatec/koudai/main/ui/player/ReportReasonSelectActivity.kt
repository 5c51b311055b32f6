/*
 * Shows a list of report reasons loaded inside the activity's lifecycle coroutine. If the
 * repository call returns an empty list or throws, a toast is shown and six built-in types take
 * its place. The adapter and layout manager are set only after the list is settled. The title
 * bar's left button closes the page.
 */
package cn.zalvatec.koudai.main.ui.player

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.databinding.ActivityReportReasonSelectBinding
import cn.zalvatec.koudai.main.ui.ad.UiCallbackDispatcher
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.player.model.ReportType
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import kotlinx.coroutines.launch

/**
 * 举报原因选择页面
 */
class ReportReasonSelectActivity : BaseActivity<ViewBinding, ViewModel>() {
    
    companion object {
        /**
         * 启动举报原因选择页面
         */
        fun start(context: Context) {
            // The intent carries no extras, so the page needs no input from the caller.
            context.startActivity(Intent(context, ReportReasonSelectActivity::class.java))
        }
    }
    
    private val repository = CashRepository()
    /**
     * Assigned only inside the coroutine once loading ends, so reading it earlier throws an
     * uninitialized-property error.
     */
    private lateinit var adapter: ReportReasonAdapter
    private var reportTypes: List<ReportType> = emptyList()
    
    /**
     * A bare anonymous ViewModel fills BaseActivity's type argument; this page keeps no state in
     * it.
     */
    override fun createViewModel(): ViewModel = object : ViewModel() {}
    
    override fun getViewBinding(): ViewBinding {
        return ActivityReportReasonSelectBinding.inflate(layoutInflater)
    }
    
    override fun initView() {
        super.initView()
        setStatusBarTextColor(true)
         (binding as ActivityReportReasonSelectBinding).titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                finish()
            }
            override fun onTitleClick(titleBar: TitleBar?) {}
            override fun onRightClick(titleBar: TitleBar?) {}
         })
        // Tied to the activity's lifecycle scope, so the load is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                reportTypes = repository.getReportTypes()
                // An empty response counts as a failure and gets the same default list as the
                // catch branch.
                if (reportTypes.isEmpty()) {
                    ToastUtils.showShort("获取举报类型失败")
                    // 使用默认举报类型
                    reportTypes = listOf(
                        ReportType(null,null,null,null,"SQDS","色情低俗",null),
                        ReportType(null,null,null,null,"ZZMG","政治敏感",null),
                        ReportType(null,null,null,null,"WFFZ","违法犯罪",null),
                        ReportType(null,null,null,null,"SXQZ","涉嫌欺诈",null),
                        ReportType(null,null,null,null,"BQTS","版权投诉",null),
                        ReportType(null,null,null,null,"QTWT","其他问题",null)
                    )
                }
                
                // The adapter is built from the final reportTypes, whether loaded or default; the
                // dispatcher receives this activity and the code 10.
                adapter = ReportReasonAdapter(reportTypes, UiCallbackDispatcher(this@ReportReasonSelectActivity, 10))
                
                (binding as ActivityReportReasonSelectBinding).recyclerView.apply {
                    layoutManager = LinearLayoutManager(this@ReportReasonSelectActivity)
                    // The qualified name is needed because inside apply a bare adapter refers to
                    // the RecyclerView's own property.
                    adapter = this@ReportReasonSelectActivity.adapter
                }
                
            } catch (e: Exception) {
                // Catches exceptions thrown by the request and by the list setup above, logs them,
                // and switches to the six default reasons.
                LogCatUtils.e("ReportReasonSelectActivity", "加载举报类型失败", e)
                ToastUtils.showShort("获取举报类型失败")
                // 使用默认举报类型
                reportTypes = listOf(
                    ReportType(null,null,null,null,"SQDS","色情低俗",null),
                    ReportType(null,null,null,null,"ZZMG","政治敏感",null),
                    ReportType(null,null,null,null,"WFFZ","违法犯罪",null),
                    ReportType(null,null,null,null,"SXQZ","涉嫌欺诈",null),
                    ReportType(null,null,null,null,"BQTS","版权投诉",null),
                    ReportType(null,null,null,null,"QTWT","其他问题",null)
                )
                
                // Repeats the success path's setup so the failing path still shows the default
                // reasons.
                adapter = ReportReasonAdapter(reportTypes, UiCallbackDispatcher(this@ReportReasonSelectActivity, 10))
                
                (binding as ActivityReportReasonSelectBinding).recyclerView.apply {
                    layoutManager = LinearLayoutManager(this@ReportReasonSelectActivity)
                    adapter = this@ReportReasonSelectActivity.adapter
                }
            }
        }
    }
}
