/*
 * Shows a dislike UI for an ad, picking the first one available in a fixed order: the outer
 * Dialog, then the DislikeCallback, then a static TTDelegateActivity.v call with the context and
 * material. Every path reports success to the callback and returns true, and execute itself never
 * calls onFailure.
 */
package com.evdador.action;

import android.app.Dialog;
import android.content.Context;

import com.evdador.dislike.DislikeCallback;
import com.evdador.keep.Keep2;
import com.evdador.keep.KeepMember;
import com.evdador.model.MaterialMeta;
import com.evdador.chain.Action;
import com.evdador.callback.ActionCallback;
import com.evdador.meta.Metadata;
import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;

import java.util.Map;

@Metadata(version = {0,1,55,74})
@Keep2
public class DislikeDialogAction implements Action {
    @KeepMember(scope = "ALL", value = "context")
    public Context context;
    @KeepMember(scope = "ALL", value = "material_meta")
    public MaterialMeta materialMeta;
    @KeepMember(scope = "ALL", value = "ad_dislike")
    public DislikeCallback adDislike;
    @KeepMember(scope = "ALL", value = "outer_dislike")
    public Dialog outerDislike;

    @Override
    public boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback) {
        // The outer dialog wins when both it and adDislike are set, so only one UI is shown per
        // call.
        Dialog dialog = outerDislike;
        if (dialog != null) {
            dialog.show();
            callback.onSuccess(outputParams);
            return true;
        }
        DislikeCallback dislike = adDislike;
        if (dislike != null) {
            dislike.show();
            callback.onSuccess(outputParams);
            return true;
        }
        TTDelegateActivity.v(context, materialMeta);
        callback.onSuccess(outputParams);
        return true;
    }
}
