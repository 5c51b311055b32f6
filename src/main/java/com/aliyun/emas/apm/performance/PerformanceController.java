/*
 * Coordinates performance monitoring. On construction it registers itself with
 * PerformanceLifecycleDispatcher, installs transforms for the startup and page rules, requests the
 * page rule asynchronously and creates the launch and page session controllers on the executor.
 * The page rule decides whether a page report trigger is registered with the reporter. When that
 * trigger fires on switching to the background or periodically, it closes the page session and
 * re-reads the rule synchronously.
 */
package com.aliyun.emas.apm.performance;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.TriggerType;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

public class PerformanceController {

    private final ExecutorService executor;
    private final StartupTime startupTime;
    private final ApmOptions options;
    private final ApmSession session;
    private final Logger logger;
    private SettingProvider settingProvider;
    private final Reporter reporter;
    private boolean customLaunchEnd = false;

    /**
     * Volatile, so the double-checked lazy creation in the getters publishes fully built
     * controllers to other threads.
     */
    private volatile SessionController launchSessionController;
    private volatile SessionController pageSessionController;
    /**
     * On SWITCHING_BG or PERIODIC, closes the current page session and re-applies the current page
     * rule, which re-registers this trigger with the rule's interval or removes it; other trigger
     * types do nothing.
     */
    private ReportTrigger pageReportTrigger = new ReportTrigger() {
        @Override
        public void onReportTrigger(TriggerType triggerType) {
            if (triggerType == TriggerType.SWITCHING_BG
                    || triggerType == TriggerType.PERIODIC) {
                getPageSessionController().closeSession();
                EventRule pageRule = settingProvider.getEventRuleSync("page");
                applyPageRule(PerformanceController.this, pageRule);
            }
        }

        @Override
        public String name() {
            return "page";
        }
    };

    public PerformanceController(ApmContext apmContext, ApmSession session, SettingProvider settingProvider,
                                 Reporter reporter, ApmOptions options, StartupTime startupTime,
                                 ExecutorService executor, Logger logger,
                                 boolean customLaunchEnd) {
        this.settingProvider = settingProvider;
        this.reporter = reporter;
        this.options = options;
        this.session = session;
        this.startupTime = startupTime;
        this.executor = executor;
        this.logger = logger;
        this.customLaunchEnd = customLaunchEnd;


        // init runs after every field is assigned, because it and the tasks it schedules on the
        // executor read settingProvider, executor, reporter and the other fields.
        this.init();
    }


    /**
     * Static bridges through which the lambdas in init and the anonymous page trigger reach this
     * controller's members.
     */
    public static SettingProvider getSettingProviderOf(PerformanceController performanceController) {
        return performanceController.settingProvider;
    }

    public static void startSessionsOf(PerformanceController performanceController) {
        performanceController.startSessions();
    }

    /**
     * Called from init with the rule fetched for the page key; it shares applyRule with
     * applyPageRule, so both routes add or remove the same page trigger.
     */
    public static void applyLaunchRule(PerformanceController performanceController, EventRule rule) {
        performanceController.applyRule(rule);
    }

    /**
     * Forces lazy creation of both controllers, launch first; the getters make a repeated call
     * harmless.
     */
    private void startSessions() {
        getLaunchSessionController();
        getPageSessionController();
    }

    /**
     * Registration with the dispatcher happens synchronously in the constructor, while both the
     * page-rule callback and the creation of the session controllers run on the executor rather
     * than on the constructing thread.
     */
    private void init() {
        PerformanceLifecycleDispatcher.getInstance().setController(this);
        settingProvider.setTransform("startup", new StartupTransform());
        settingProvider.setTransform("page", new PerformanceRuleTransform());

        settingProvider.getEventRuleAsync("page").addOnSuccessListener(executor, rule -> applyLaunchRule(this, (EventRule) rule));
        executor.execute(() -> startSessionsOf(this));
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Double-checked locking on this; the page controller is a PerformanceController2 built with
     * the .perf.page suffix and the shared dependencies, and is created at most once.
     */
    public SessionController getPageSessionController() {
        if (pageSessionController == null) {
            synchronized (this) {
                if (pageSessionController == null) {
                    PerformanceController2 pageController = new PerformanceController2(this.getContext(),
                            this.options, this.session, this.startupTime, ".perf.page", logger,
                            reporter, settingProvider, executor);
                    pageSessionController = pageController;
                }
            }
        }
        return pageSessionController;
    }

    public SettingProvider getSettingProvider() {
        return settingProvider;
    }

    public boolean isCustomLaunchEnd() {
        return customLaunchEnd;
    }

    /**
     * Requires options to hold a non-null Application; both session controllers take this
     * application context.
     */
    public Context getContext() {
        return options.getApplication().getApplicationContext();
    }

    /**
     * Same lazy pattern as the page controller, using LaunchSessionController with the
     * .perf.launch suffix.
     */
    public SessionController getLaunchSessionController() {
        if (launchSessionController == null) {
            synchronized (this) {
                if (launchSessionController == null) {
                    LaunchSessionController launchPerformanceController = new LaunchSessionController(getContext(),
                            options, session, startupTime, ".perf.launch",
                            logger, reporter, settingProvider, executor);
                    launchSessionController = launchPerformanceController;
                }
            }
        }
        return launchSessionController;
    }

    public static void applyPageRule(PerformanceController performanceController, EventRule rule) {
        performanceController.applyRule(rule);
    }

    /**
     * An enabled PageRule registers pageReportTrigger with its report interval; a disabled
     * PageRule, any other rule type, or null (which fails instanceof) removes it.
     */
    private void applyRule(EventRule rule) {
        if (rule instanceof PageRule) {
            if (rule.isEnable()) {
                PageRule pageRule = (PageRule) rule;
                this.reporter.addReportTrigger(pageReportTrigger, pageRule.getReportInterval());
            } else {
                this.reporter.removeReportTrigger(pageReportTrigger);
            }
        } else {
            this.reporter.removeReportTrigger(pageReportTrigger);
        }
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
