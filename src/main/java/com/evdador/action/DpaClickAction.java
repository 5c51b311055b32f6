/*
 * Handles a DPA click by resolving the SaaS status for the material, then passing a
 * DpaClickContext to a SaasClickHandler. The resolved status is cached on the material and written
 * to outputParams under saas_status_while_click before the handler runs, so later steps can read
 * it. The handler's boolean result decides between onSuccess and onFailure. After that execute
 * returns false, while the invalid-input path returns true.
 */
package com.evdador.action;

import android.content.Context;
import android.view.View;

import com.evdador.keep.Keep2;
import com.evdador.keep.KeepMember;
import com.evdador.model.MaterialMeta;
import com.evdador.chain.Action;
import com.evdador.callback.ActionCallback;
import com.evdador.click.ClickCallback;
import com.evdador.click.DpaClickContext;
import com.evdador.click.SaasClickHandler;
import com.evdador.meta.Metadata;
import com.evdador.saas.SaasStatusProvider;

import java.util.HashMap;
import java.util.Map;

@Metadata(version = {0,1,55,116})
@Keep2
public class DpaClickAction implements Action {
    @KeepMember(scope = "ALL", value = "context")
    public Context context;
    @KeepMember(scope = "ALL", value = "material_meta")
    public MaterialMeta materialMeta;
    @KeepMember(scope = "ALL", value = "event_tag")
    public String eventTag;
    @KeepMember(scope = "ALL", value = "dpa_tag")
    public String dpaTag;
    @KeepMember(scope = "ALL", value = "live_saas_interaction_type")
    public int liveSaasInteractionType = -1;// 直播卖货互动类型
    @KeepMember(scope = "ALL", value = "view")
    public View view;
    @KeepMember(scope = "ALL", value = "handle_chain_data")
    public Map<String, Object> handleChainData;

    @Override
    public boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback) {
        if (!isValid()) {
            callback.onFailure(outputParams, null);
            return true;
        }
        int saasStatus;
        // -1001 means no status was recorded on the material yet
        if (materialMeta.getSaasStatus() != -1001) {
            // For example, a material already holding status 2 keeps 2 and the provider is not
            // asked. With -1001 the provider's value is fetched and stored on the material, so a
            // second click reuses it.
            saasStatus = materialMeta.getSaasStatus();
        } else {
            saasStatus = SaasStatusProvider.getInstance().getStatus();
            materialMeta.setSaasStatus(saasStatus);
        }
        outputParams.put("saas_status_while_click", saasStatus);
        DpaClickContext clickContext = new DpaClickContext(materialMeta, context, eventTag, dpaTag, outputParams);
        if (liveSaasInteractionType != -1) {
            clickContext.setLiveSaasInteractionType(liveSaasInteractionType);
        }
        clickContext.setView(view);
        clickContext.setHandleChainData(handleChainData);
        // 交给点击链条处理
        SaasClickHandler saasClickHandler = new SaasClickHandler(new ClickCallback(clickContext, materialMeta, callback, outputParams, eventTag), context, materialMeta, eventTag, outputParams, callback);
        // The handler gets a fresh empty map, not inputParams.
        boolean handled = saasClickHandler.handle(new HashMap<String, Object>());
        if (handled) {
            callback.onSuccess(outputParams);
        } else {
            callback.onFailure(outputParams, null);
        }
        return false;
    }

    // Requires both material and context; the status lookup in execute dereferences materialMeta.
    private boolean isValid() {
        if (materialMeta == null) {
            return false;
        }
        if (context == null) {
            return false;
        }
        return true;
    }
}
