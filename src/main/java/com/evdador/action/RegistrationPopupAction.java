/*
 * Shows a registration popup for an ad and wires the user's answer back to a listener supplied by
 * the caller. execute registers a PopupManager listener under adId, calls TTDelegateActivity.v
 * with the context, adId, the appManageModel string and the material, then reports success at once
 * rather than after the user answers. Cancel, deny and confirm are each forwarded to
 * registrationPopupListener and then logged under the event name held in the matching field.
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

import java.util.HashMap;
import java.util.Map;

@Metadata(version = {0,1,55,3})
@Keep2
public class RegistrationPopupAction implements Action {
    @KeepMember(scope = "ALL", value = "context")
    public Context context;
    @KeepMember(scope = "ALL", value = "ad_id")
    public String adId;
    // Held as a String here, unlike the AppManageModel object used by the download action.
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
    @KeepMember(scope = "ALL", value = "registration_popup_listener")
    public PopupManager.PopupListener registrationPopupListener;

    @Override
    public boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback) {
        PopupManager.register(adId, createListener());
        com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity.v(context, adId, appManageModel, materialMeta);
        callback.onSuccess(outputParams);
        return true;
    }

    // The null check reads registrationPopupListener at callback time, so a listener assigned
    // after execute is still used. While it is null, no event is reported either.
    private PopupManager.PopupListener createListener() {
        return new PopupManager.PopupListener() {
            @Override
            public void onCancel() {
                if (registrationPopupListener == null) return;
                registrationPopupListener.onCancel();
                reportEvent(cancelEvent);
            }

            @Override
            public void onDeny() {
                if (registrationPopupListener == null) return;
                registrationPopupListener.onDeny();
                reportEvent(denyEvent);
            }

            @Override
            public void onConfirm() {
                if (registrationPopupListener == null) return;
                registrationPopupListener.onConfirm();
                reportEvent(confirmEvent);
            }
        };
    }

    private void reportEvent(String event) {
        // Needs a material for its report data and a non-empty event name; a null or empty name
        // skips only that one event.
        if (materialMeta == null || TextUtils.isEmpty(event)) return;
        HashMap<String, Object> attachedData = new HashMap<>();
        attachedData.put("material_meta", materialMeta);
        attachedData.put("context", context);
        EventReporter.report(event, materialMeta.getReportData(), attachedData);
    }
}
