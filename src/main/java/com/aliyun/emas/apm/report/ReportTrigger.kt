package com.aliyun.emas.apm.report

/**
 * Called by a Reporter whenever a report is due.
 */
interface ReportTrigger {
    fun name(): String // Returns the name of the Trigger
    fun onReportTrigger(triggerType: TriggerType) // Responders to this method when a report need to be sent.
}
