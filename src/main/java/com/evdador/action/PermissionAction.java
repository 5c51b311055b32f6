/*
 * Registers a popup listener under the injected ad id, calls TTDelegateActivity.v with the
 * context, ad id and manage model, then reports success at once. The listener relays confirm,
 * cancel and deny to the injected permission listener, then reports the matching tracking event.
 * All values come from injected public fields, which must be filled before handle is called. The
 * listener reads them at callback time.
 */
package com.evdador.action;

import android.content.Context;
import android.text.TextUtils;

import com.evdador.callback.ActionCallback;
import com.evdador.event.EventReporter;
import com.evdador.handler.ActionHandler;
import com.evdador.inject.InjectParam;
import com.evdador.inject.Injectable;
import com.evdador.meta.Metadata;
import com.evdador.model.MaterialMeta;
import com.evdador.popup.PopupHelper;
import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

import java.util.HashMap;
import java.util.Map;

@Injectable
@Metadata(value = {0, 1, 55, 27})
public class PermissionAction implements ActionHandler {

    @InjectParam(scope = "ALL", key = "context")
    public Context context;

    @InjectParam(scope = "ALL", key = "app_manage_model")
    public String manageModel;

    @InjectParam(scope = "ALL", key = "material_meta")
    public MaterialMeta materialMeta;

    @InjectParam(scope = "ALL", key = "permission_popup_listener")
    public PopupHelper.PopupListener permissionListener;

    @InjectParam(scope = "ALL", key = "ad_id")
    public String adId;

    // <editor-fold desc="埋点事件字段">
    /**
     * 取消事件
     */
    @InjectParam(scope = "ALL", key = "cancel_event")
    public String cancelEvent;

    /**
     * 拒绝事件
     */
    @InjectParam(scope = "ALL", key = "deny_event")
    public String denyEvent;

    /**
     * 确认事件
     */
    @InjectParam(scope = "ALL", key = "confirm_event")
    public String confirmEvent;

    @Override
    public boolean handle(Map<String, Object> inputMap,
                          Map<String, Object> outputMap,
                          ActionCallback callback) {
        // Registering before the TTDelegateActivity call means the listener for this adId is
        // already stored while that call runs.
        PopupHelper.setListener(adId, createListener());
        TTDelegateActivity.v(context, adId, manageModel);
        // The callback does not wait for the popup; outputMap is returned as received and the
        // user's answer arrives only through the listener.
        callback.onSuccess(outputMap);
        return true;
    }

    private PopupHelper.PopupListener createListener() {
        return new PopupHelper.PopupListener() {
            @Override
            public void onConfirm() {
                // With no injected listener, the callback does nothing and no event is reported.
                if (permissionListener == null) {
                    return;
                }
                permissionListener.onConfirm();
                // Reporting follows the forwarded call, so an exception from the outer listener
                // prevents the event from being sent.
                sendEvent(confirmEvent);
            }

            @Override
            public void onCancel() {
                if (permissionListener == null) {
                    return;
                }
                permissionListener.onCancel();
                sendEvent(cancelEvent);
            }

            @Override
            public void onDeny() {
                if (permissionListener == null) {
                    return;
                }
                permissionListener.onDeny();
                sendEvent(denyEvent);
            }
        };
    }

    /**
     * 发送事件
     *
     * @param event 事件tag
     */
    private void sendEvent(String event) {
        // Reporting is skipped when there is no material or when the event name is null or empty,
        // so an unset event key produces no report.
        if (materialMeta == null || TextUtils.isEmpty(event)) {
            return;
        }

        // A fresh map is built per event, holding the material and context next to the material's
        // extra data.
        Map<String, Object> params = new HashMap<>();
        params.put("material_meta", materialMeta);
        params.put("context", context);
        EventReporter.report(event, materialMeta.getEventExtra(), params);
    }
}
