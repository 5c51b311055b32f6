/*
 * Builds a DownloadDialog from the action's fields, lets the dialog decide through init whether
 * the download can go ahead, and only then starts the download. The dialog gets its flags and
 * listener first, plus a handler that createDownloadHandler picks from the two conversion flags.
 * init runs after all the setters, so every setting is in place before it decides. Failure and
 * success both go through the ActionCallback, and execute returns true on either path.
 */
package com.evdador.action;

import android.content.Context;

import com.evdador.download.AppMarketHandler;
import com.evdador.download.DefaultDownloadHandler;
import com.evdador.download.DownloadDialog;
import com.evdador.download.DownloadHandler;
import com.evdador.download.LandingPageHandler;
import com.evdador.keep.Keep2;
import com.evdador.keep.KeepMember;
import com.evdador.model.AppManageModel;
import com.evdador.model.MaterialMeta;
import com.evdador.chain.Action;
import com.evdador.callback.ActionCallback;
import com.evdador.meta.Metadata;
import com.evdador.listener.DownloadDialogListener;
import com.evdador.listener.DownloadListener;

import java.util.Map;

@Metadata(version = {0,1,55,9})
@Keep2
public class DownloadDialogAction implements Action {
    @KeepMember(scope = "ALL", value = "context")
    public Context context;
    @KeepMember(scope = "ALL", value = "material_meta")
    public MaterialMeta materialMeta;
    @KeepMember(scope = "ALL", value = "is_show_download_dialog")
    public boolean showDownloadDialog = true;// 是否显示下载确认弹窗
    @KeepMember(scope = "ALL", value = "convert_from_landing_page")
    public boolean convertFromLandingPage;
    @KeepMember(scope = "ALL", value = "download_dialog_listener")
    public DownloadDialogListener downloadDialogListener;
    @KeepMember(scope = "ALL", value = "dynamic_download_dialog_type")
    public int dynamicDownloadDialogType;
    @KeepMember(scope = "ALL", value = "event_tag")
    public String eventTag;
    @KeepMember(scope = "ALL", value = "app_manage_model")
    public AppManageModel appManageModel;
    @KeepMember(scope = "ALL", value = "download_url")
    public String downloadUrl;
    @KeepMember(scope = "ALL", value = "is_from_new_click_event")
    public boolean isFromNewClickEvent;
    @KeepMember(scope = "ALL", value = "start_download_listener")
    public DownloadListener startDownloadListener;
    @KeepMember(scope = "ALL", value = "is_app_market_convert")
    public boolean isAppMarketConvert;
    @KeepMember(scope = "ALL", value = "is_direct_download")
    public boolean isDirectDownload;

    @Override
    public boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback) {
        // A new dialog is created on every execute, so no dialog state carries over between runs.
        DownloadDialog downloadDialog = new DownloadDialog(context, materialMeta);
        downloadDialog.setDirectDownload(isDirectDownload);
        downloadDialog.setShowDownloadDialog(showDownloadDialog);
        downloadDialog.setDynamicDownloadDialogType(dynamicDownloadDialogType);
        downloadDialog.setFromNewClickEvent(isFromNewClickEvent);
        downloadDialog.setDownloadDialogListener(downloadDialogListener);
        downloadDialog.setDownloadHandler(createDownloadHandler());
        // init is passed false. When it returns false, download is never called and only onFailure
        // reaches the callback.
        boolean downloadHandled = downloadDialog.init(false);
        if (!downloadHandled) {
            callback.onFailure(outputParams, null);
            return true;
        }
        // 下载应用
        downloadDialog.download(appManageModel, eventTag, downloadUrl, startDownloadListener);
        callback.onSuccess(outputParams);
        return true;
    }

    // Picks the handler by precedence. App-market conversion beats landing-page conversion, and
    // the default handler is used when neither flag is set. For example, with both flags true the
    // result is an AppMarketHandler.
    private DownloadHandler createDownloadHandler() {
        DownloadHandler downloadHandler;
        if (isAppMarketConvert) {
            downloadHandler = new AppMarketHandler();
        } else if (convertFromLandingPage) {
            downloadHandler = new LandingPageHandler();
        } else {
            downloadHandler = new DefaultDownloadHandler();
        }
        return downloadHandler;
    }

}
