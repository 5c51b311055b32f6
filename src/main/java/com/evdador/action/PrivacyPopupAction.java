/*
 * Shows a privacy popup for an ad. It registers a listener with PopupManager under adId, calls
 * TTDelegateActivity.tc with the context, adId and appManageModel string, then reports success at
 * once without waiting for the user. The listener from createListener forwards cancel, deny and
 * confirm to privacyPopupListener and then reports the matching event name through reportEvent.
 */
package com.evdador.action;

import android.content.Context;
import android.text.TextUtils;

import com.evdador.report.EventReporter;
import com.evdador.keep.Keep2;
import com.evdador.keep.KeepMember;
import com.evdador.model.MaterialMeta;
import com.evdador.chain.Action;
import com.evdador.callback.ActionCallback;
import com.evdador.meta.Metadata;
import com.evdador.popup.PopupManager;
import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

import java.util.HashMap;
import java.util.Map;

@Metadata(version = {0,1,55,52})
@Keep2
public class PrivacyPopupAction implements Action {
    @KeepMember(scope = "ALL", value = "context")
    public Context context;
    @KeepMember(scope = "ALL", value = "ad_id")
    public String adId;
    @KeepMember(scope = "ALL", value = "app_manage_model")
    public String appManageModel;
    @KeepMember(scope = "ALL", value = "material_meta")
    public MaterialMeta materialMeta;
    @KeepMember(scope = "ALL", value = "confirm_event")
    public String confirmEvent;
    @KeepMember(scope = "ALL", value = "cancel_event")
    public String cancelEvent;
    @KeepMember(scope = "ALL", value = "deny_event")
    public String denyEvent;
    @KeepMember(scope = "ALL", value = "privacy_popup_listener")
    public PopupManager.PopupListener privacyPopupListener;

    @Override
    public boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback) {
        PopupManager.register(adId, createListener());
        TTDelegateActivity.tc(context, adId, appManageModel);
        callback.onSuccess(outputParams);
        return true;
    }

    // Each callback does nothing, not even reporting, while privacyPopupListener is null. The
    // field is read when the callback fires, not when the listener is created.
    private PopupManager.PopupListener createListener() {
        return new PopupManager.PopupListener() {
            @Override
            public void onCancel() {
                if (privacyPopupListener == null) return;
                privacyPopupListener.onCancel();
                reportEvent(cancelEvent);
            }

            @Override
            public void onDeny() {
                if (privacyPopupListener == null) return;
                privacyPopupListener.onDeny();
                reportEvent(denyEvent);
            }

            @Override
            public void onConfirm() {
                if (privacyPopupListener == null) return;
                privacyPopupListener.onConfirm();
                reportEvent(confirmEvent);
            }
        };
    }

    private void reportEvent(String event) {
        // Reporting is skipped when there is no material or the event name is null or empty, so
        // leaving, for example, denyEvent unset silences only that event. The material and context
        // travel in a side map next to the material's report data.
        if (materialMeta == null || TextUtils.isEmpty(event)) return;
        HashMap<String, Object> attachedData = new HashMap<>();
        attachedData.put("material_meta", materialMeta);
        attachedData.put("context", context);
        EventReporter.report(event, materialMeta.getReportData(), attachedData);
    }
}
