/*
 * Reacts to Reporter trigger events by asking the controller to re-fetch the "tlog" rule. The
 * periodicPull flag, fixed at construction, decides which events count.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.TriggerType;

class RuleReportTrigger implements ReportTrigger {

    final RemoteLogController controller;
    final boolean periodicPull;

    public RuleReportTrigger(RemoteLogController controller, boolean periodicPull) {
        this.controller = controller;
        this.periodicPull = periodicPull;
    }

    @Override
    public String name() {
        return "tlog";
    }

    @Override
    public void onReportTrigger(TriggerType type) {
        if (periodicPull) {
            switch (type) {
                case PERIODIC:
                    // Periodic triggers refetch only while the app is in the foreground; lifecycle
                    // switches are ignored in this mode.
                    if (!AppLifecycleSubject.getInstance().isBackground()) {
                        controller.fetchRule();
                    }
                    break;
                case SWITCHING_FG:
                case SWITCHING_BG:
                default:
                    break;
            }
        } else {
            switch (type) {
                case SWITCHING_FG:
                case SWITCHING_BG:
                    // Without periodic pulling, each foreground or background switch refetches the
                    // rule instead.
                    controller.fetchRule();
                    break;
                case PERIODIC:
                default:
                    break;
            }
        }
    }
}
