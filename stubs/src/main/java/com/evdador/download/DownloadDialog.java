// Stand-in for the ad SDK's download confirmation (com.evdador; no public artifact): the download goes to the system's handler of the URL.
package com.evdador.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evdador.listener.DownloadDialogListener;
import com.evdador.listener.DownloadListener;
import com.evdador.model.AppManageModel;
import com.evdador.model.MaterialMeta;

public class DownloadDialog {
    private final Context context;
    private final MaterialMeta materialMeta;
    boolean directDownload, showDownloadDialog, fromNewClickEvent;
    int dynamicDownloadDialogType;
    DownloadDialogListener dialogListener;
    DownloadHandler handler;

    public DownloadDialog(Context context, MaterialMeta materialMeta) {
        this.context = context;
        this.materialMeta = materialMeta;
    }

    public void setDirectDownload(boolean v) { directDownload = v; }
    public void setShowDownloadDialog(boolean v) { showDownloadDialog = v; }
    public void setDynamicDownloadDialogType(int v) { dynamicDownloadDialogType = v; }
    public void setFromNewClickEvent(boolean v) { fromNewClickEvent = v; }
    public void setDownloadDialogListener(DownloadDialogListener v) { dialogListener = v; }
    public void setDownloadHandler(DownloadHandler v) { handler = v; }

    public boolean init(boolean force) { return context != null && materialMeta != null && handler != null; }

    public void download(AppManageModel model, String eventTag, String url, DownloadListener listener) {
        if (TextUtils.isEmpty(url)) return;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
