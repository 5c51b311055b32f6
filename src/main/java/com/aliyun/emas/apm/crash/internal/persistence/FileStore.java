// Stands for the crash SDK's FileStore: the crash folders, kept by the app's ReportFileStore under files/.apm-crash.
package com.aliyun.emas.apm.crash.internal.persistence;

import android.content.Context;

import com.aliyun.emas.apm.ReportFileStore;

import java.io.File;

public class FileStore extends ReportFileStore {
    public FileStore(Context context) {
        super(context, ".apm-crash");
    }

    public File getNativeSessionDir(String sessionId) {
        // The native folder sits inside the open session folder and is created on each call; a
        // failing mkdirs is not reported, so the returned folder may not exist.
        File dir = new File(getOpenSessionDir(sessionId), "native");
        dir.mkdirs();
        return dir;
    }

    public boolean hasOpenSession(String sessionId) {
        // Lists every open session on each call, so the cost grows with the number of sessions
        // kept.
        return listOpenSessions().contains(sessionId);
    }
}
