package com.aliyun.emas.apm.report

import com.google.android.gms.tasks.Task

/**
 * Sends ReportData and notifies registered triggers; reportSync returns the same data with its
 * result fields filled in, while report tracks that result through a Play Services Task.
 */
interface Reporter {



    /**
     * Add a new ReportTrigger to the Reporter
     * @param reportTrigger The new Trigger that should be added
     */
    fun addReportTrigger(reportTrigger: ReportTrigger)

    /**
     * Same as the single-argument form, but also takes a periodicity for how often this trigger
     * fires.
     */
    fun addReportTrigger(reportTrigger: ReportTrigger, periodicity: Long)

    /**
     * Removes a ReportTrigger from the Reporter
     * @param reportTrigger The Trigger that should be removed
     */
    fun removeReportTrigger(reportTrigger: ReportTrigger)

    /**
     * Reports an event synchronously.
     * @param data the event data that should be reported
     * @return the ReportData, updated with the result, e.g. success
     */
    fun reportSync(data: ReportData): ReportData

    /**
     * Reports an event asynchronously.
     * @param data the event data that should be reported
     * @return a task tracking the call's result
     */
    fun report(data: ReportData): Task<ReportData>

}
