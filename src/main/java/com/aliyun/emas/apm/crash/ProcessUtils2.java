// Stands for the crash SDK's process helpers: the app's running processes as report values.
package com.aliyun.emas.apm.crash;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport.Session.Event.Application.ProcessDetails;

import java.util.ArrayList;
import java.util.List;

final class ProcessUtils2 {
    private ProcessUtils2() {
    }

    /**
     * A process is the default one when its name equals the package name; name must not be null,
     * since equals is called on it.
     */
    private static ProcessDetails details(Context context, String name, int pid, int importance) {
        return ProcessDetails.builder().setProcessName(name).setPid(pid).setImportance(importance)
                .setDefaultProcess(name.equals(context.getPackageName())).build();
    }

    static ProcessDetails currentProcessDetails(Context context) {
        int pid = Process.myPid();
        // Looking the pid up in the system list first gives the real importance; only when it is
        // absent does the fallback below use importance 0.
        for (ProcessDetails d : appProcessDetails(context)) if (d.getPid() == pid) return d;
        String name = Application.getProcessName();
        // Application.getProcessName() may give null, and then the package name stands in, which
        // also marks the result as the default process.
        return details(context, name != null ? name : context.getPackageName(), pid, 0);
    }

    static List<ProcessDetails> appProcessDetails(Context context) {
        List<ProcessDetails> list = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am != null ? am.getRunningAppProcesses() : null;
        // A missing service or null list gives an empty list, so currentProcessDetails falls
        // through to its fallback.
        if (running == null) return list;
        for (ActivityManager.RunningAppProcessInfo p : running) {
            // Only entries with this app's uid are kept, so processes of other apps never reach
            // the report.
            if (p.uid == Process.myUid()) list.add(details(context, p.processName, p.pid, p.importance));
        }
        return list;
    }
}
