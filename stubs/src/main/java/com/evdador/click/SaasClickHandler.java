// Stand-in for the ad SDK's live-commerce click handler (com.evdador; no public artifact): the stand-in ad has no live room, so the click ends here, handled.
package com.evdador.click;

import android.content.Context;

import com.evdador.callback.ActionCallback;
import com.evdador.model.MaterialMeta;

import java.util.Map;

public class SaasClickHandler {
    private final ClickCallback clickCallback;

    public SaasClickHandler(ClickCallback clickCallback, Context context, MaterialMeta materialMeta, String eventTag,
                            Map<String, Object> output, ActionCallback callback) {
        this.clickCallback = clickCallback;
    }

    public boolean handle(Map<String, Object> chainData) { return clickCallback != null; }
}
