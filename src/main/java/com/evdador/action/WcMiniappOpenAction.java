/*
 * Handles the WcMiniapp open action by checking its inputs, then handing the click to a
 * LandingPageClickHandler. The handler is built with the material, context, conversion flag, event
 * tag, output map, callback and landing page source. The handler's boolean result selects
 * onSuccess or onFailure, and execute returns true on every path.
 */
package com.evdador.action;

import android.content.Context;

import com.evdador.keep.Keep2;
import com.evdador.keep.KeepMember;
import com.evdador.model.MaterialMeta;
import com.evdador.chain.Action;
import com.evdador.callback.ActionCallback;
import com.evdador.click.LandingPageClickHandler;
import com.evdador.meta.Metadata;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Metadata(version = {0,1,55,134})
@Keep2
public class WcMiniappOpenAction implements Action {
    @KeepMember(scope = "ALL", value = "context")
    public Context context;
    @KeepMember(scope = "ALL", value = "material_meta")
    public MaterialMeta materialMeta;
    @KeepMember(scope = "ALL", value = "event_tag")
    public String eventTag;
    @KeepMember(scope = "ALL", value = "wc_miniapp_info")
    public JSONObject wcMiniappInfo;
    @KeepMember(scope = "ALL", value = "landing_page_source")
    public int landingPageSource;
    @KeepMember(scope = "ALL", value = "convert_from_landing_page")
    public boolean convertFromLandingPage;

    @Override
    public boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback) {
        if (!isValid()) {
            callback.onFailure(outputParams, null);
            return true;
        }
        // The last constructor argument is always false for this action. landingPageSource is 0
        // when the field was never set.
        LandingPageClickHandler landingPageClickHandler = new LandingPageClickHandler(materialMeta, context, convertFromLandingPage, eventTag, outputParams, callback, landingPageSource,false);
        boolean result = landingPageClickHandler.handle(new HashMap<String, Object>());
        if (result) {
            callback.onSuccess(outputParams);
        } else {
            callback.onFailure(outputParams, null);
        }
        return true;
    }

    // Fails when the material, the context or wcMiniappInfo is null; any one of them missing sends
    // onFailure before a handler is built.
    private boolean isValid() {
        if (materialMeta == null) {
            return false;
        }
        if (context == null) {
            return false;
        }
        return wcMiniappInfo != null;
    }
}
