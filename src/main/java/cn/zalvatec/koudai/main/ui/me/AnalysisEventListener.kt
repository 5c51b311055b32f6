package cn.zalvatec.koudai.main.ui.me

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService
import com.aliyun.emas.apm.remote.log.RemoteLogController
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.settings.EventRule
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

/**
 * One listener type whose work is chosen by [kind]: 0 pads the Me tab root by the status bar, 3 applies a fetched
 * remote-log rule, 13 finishes a sent memory report.
 */
class AnalysisEventListener(private val kind: Int) : OnApplyWindowInsetsListener, OnSuccessListener<EventRule?>,
    OnCompleteListener<ReportData> {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        if (kind == 0) v.setPadding(v.paddingLeft, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, v.paddingRight, v.paddingBottom)
        return insets
    }

    override fun onSuccess(rule: EventRule?) {
        if (kind == 3) RemoteLogController.onEventRule(rule)
    }

    override fun onComplete(task: Task<ReportData>) {
        if (kind == 13) JavaLeakService.onReportComplete(task)
    }
}
