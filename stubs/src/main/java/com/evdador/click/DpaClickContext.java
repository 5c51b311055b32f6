// Stand-in for the ad SDK's click context of a product (DPA) ad (com.evdador; no public artifact).
package com.evdador.click;

import android.content.Context;
import android.view.View;

import com.evdador.model.MaterialMeta;

import java.util.Map;

public class DpaClickContext {
    final MaterialMeta materialMeta;
    final Context context;
    final String eventTag, dpaTag;
    final Map<String, Object> output;
    int liveSaasInteractionType;
    View view;
    Map<String, Object> handleChainData;

    public DpaClickContext(MaterialMeta materialMeta, Context context, String eventTag, String dpaTag,
                           Map<String, Object> output) {
        this.materialMeta = materialMeta;
        this.context = context;
        this.eventTag = eventTag;
        this.dpaTag = dpaTag;
        this.output = output;
    }

    public void setLiveSaasInteractionType(int type) { liveSaasInteractionType = type; }

    public void setView(View view) { this.view = view; }

    public void setHandleChainData(Map<String, Object> data) { handleChainData = data; }
}
