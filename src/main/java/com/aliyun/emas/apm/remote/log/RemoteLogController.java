/*
 * Applies the remote "tlog" event rule from a SettingProvider: it sets the pull interval on
 * RemoteLogTrigger, logs the active settings, and registers a RuleReportTrigger with the Reporter,
 * which later calls fetchRule again. init must run first, because fetchRule returns early until a
 * provider is stored.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import cn.zalvatec.koudai.main.ui.me.AnalysisEventListener;

public class RemoteLogController {

    private SettingProvider settingProvider;

    public static abstract class ControllerHolder {
        /**
         * Created when ControllerHolder is first loaded, so the JVM's class initialization builds
         * the single instance lazily and thread-safely.
         */
        private static RemoteLogController instance = new RemoteLogController();

        public static RemoteLogController getInstance() {
            return instance;
        }
    }

    private RemoteLogController() {
    }

    public static RemoteLogController getInstance() {
        return ControllerHolder.getInstance();
    }

    public void init(Reporter reporter, SettingProvider settingProvider) {
        this.settingProvider = settingProvider;
        // fetchRule runs only after the provider is stored. The second request below is the one
        // whose result is passed to applyRule.
        fetchRule();

        settingProvider.getEventRuleAsync("tlog").addOnSuccessListener(rule -> dispatchRule(this, reporter, rule));
    }


    /**
     * 强制立即更新日志抓取规则
     */
    public void refresh() {
        fetchRule();
    }

    public void fetchRule() {
        if (settingProvider == null)
            return;

        settingProvider.getEventRuleAsync("tlog").addOnSuccessListener(new AnalysisEventListener(3));
    }


    private void applyRule(final Reporter reporter, EventRule rule) {
        final PullEventRule pullRule = (rule instanceof PullEventRule) ? (PullEventRule) rule : null;
        // Periodic pulling is on only for a PullEventRule whose isPeriodicPull is true; a null or
        // plain EventRule turns it off. For example, a periodic rule with interval 60000 sets the
        // trigger to 60000 and registers the report trigger with 60000, while any other rule uses
        // 0 for both.
        final boolean enable = pullRule != null && pullRule.isPeriodicPull();
        final Integer pullModel = pullRule == null ? null : pullRule.getPullModel();
        final Long interval = pullRule == null ? null : pullRule.getPullInterval();

        if (enable) {
            RemoteLogTrigger.getInstance().setPullInterval(interval);
        } else {
            RemoteLogTrigger.getInstance().setPullInterval(0L);
        }

        //输出当前的配置
        final String message = "setting config: eventId=tlog, enable=" + (rule != null && rule.isEnable()) + ", pullModel=" + pullModel + ", pullInterval=" + interval;
        RemoteLogManager.getInstance().log(LogLevel.D, message);

        reporter.addReportTrigger(new RuleReportTrigger(this, enable), enable ? interval : 0);
    }

    public static void onEventRule(EventRule rule) {
        schedulePull(rule);
    }

    private static void schedulePull(EventRule rule) {
        if (rule == null) {
            return;
        }
        if (rule.isEnable()) {
            RemoteLogTrigger.getInstance().pullTask();
        } else {
            RemoteLogManager.getInstance().log(LogLevel.D, "remote log is disabled, won't pull task");
        }
    }

    public static void dispatchRule(RemoteLogController ctrl, Reporter reporter, EventRule rule) {
        ctrl.applyRule(reporter, rule);
    }

}
