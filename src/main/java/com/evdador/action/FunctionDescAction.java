/*
 * Registers a popup listener under the injected ad id, calls TTDelegateActivity.s with the
 * context, ad id and manage model, then reports success without waiting for any popup result. The
 * registered listener forwards confirm, cancel and deny to the injected function-desc listener and
 * then reports the matching tracking event through EventReporter. All inputs arrive through
 * injected public fields, which must be set before handle runs. The anonymous listener reads these
 * fields when a callback fires, not when it is created.
 */
package com.evdador.action;

import android.content.Context;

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
@Metadata(value = {0, 1, 55, 18})
public class FunctionDescAction implements ActionHandler {

    @InjectParam(scope = "ALL", key = "context")
    public Context context;

    @InjectParam(scope = "ALL", key = "app_manage_model")
    public String manageModel;

    @InjectParam(scope = "ALL", key = "function_desc_popup_listener")
    public PopupHelper.PopupListener functionDescListener;

    @InjectParam(scope = "ALL", key = "ad_id")
    public String adId;

    /**
     * 投放数据
     */
    @InjectParam(scope = "ALL", key = "material_meta")
    public MaterialMeta materialMeta;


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

        // The listener is stored under adId before the TTDelegateActivity call, so it is already
        // registered while that call runs.
        PopupHelper.setListener(adId, createListener());
        TTDelegateActivity.s(context, adId, manageModel);
        // Success is reported as soon as the call returns; the user's choice arrives later through
        // the listener, and outputMap is passed back as given.
        callback.onSuccess(outputMap);
        return true;
    }

    private PopupHelper.PopupListener createListener() {
        return new PopupHelper.PopupListener() {
            @Override
            public void onConfirm() {
                // With no injected listener, the confirm callback is dropped entirely, including
                // its tracking event.
                if (functionDescListener == null) {
                    return;
                }
                functionDescListener.onConfirm();
                // The event is sent only after the outer listener returns normally, so an
                // exception thrown there skips reporting.
                sendEvent(confirmEvent);
            }

            @Override
            public void onCancel() {
                if (functionDescListener == null) {
                    return;
                }
                functionDescListener.onCancel();
                sendEvent(cancelEvent);
            }

            @Override
            public void onDeny() {
                if (functionDescListener == null) {
                    return;
                }
                functionDescListener.onDeny();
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
        // Only a missing materialMeta stops reporting here; a null or empty event name is still
        // handed to EventReporter.
        if (materialMeta == null) {
            return;
        }

        // A new map is built on each call, carrying the material and context alongside the
        // material's own extra data.
        Map<String, Object> params = new HashMap<>();
        params.put("material_meta", materialMeta);
        params.put("context", context);
        EventReporter.report(event, materialMeta.getEventExtra(), params);
    }
}
