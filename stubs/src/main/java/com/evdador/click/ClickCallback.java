// Stand-in for the ad SDK's click result callback (com.evdador; no public artifact).
package com.evdador.click;

import com.evdador.callback.ActionCallback;
import com.evdador.model.MaterialMeta;

import java.util.Map;

public class ClickCallback {
    final DpaClickContext clickContext;
    final MaterialMeta materialMeta;
    final ActionCallback callback;
    final Map<String, Object> output;
    final String eventTag;

    public ClickCallback(DpaClickContext clickContext, MaterialMeta materialMeta, ActionCallback callback,
                         Map<String, Object> output, String eventTag) {
        this.clickContext = clickContext;
        this.materialMeta = materialMeta;
        this.callback = callback;
        this.output = output;
        this.eventTag = eventTag;
    }
}
