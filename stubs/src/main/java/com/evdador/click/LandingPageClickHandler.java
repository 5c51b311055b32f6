// Stand-in for the ad SDK's landing-page click handler (com.evdador; no public artifact): the stand-in ad has no landing page, so the click ends here, handled.
package com.evdador.click;

import android.content.Context;

import com.evdador.callback.ActionCallback;
import com.evdador.model.MaterialMeta;

import java.util.Map;

public class LandingPageClickHandler {
    private final MaterialMeta materialMeta;

    public LandingPageClickHandler(MaterialMeta materialMeta, Context context, boolean convertFromLandingPage,
                                   String eventTag, Map<String, Object> output, ActionCallback callback,
                                   int landingPageSource, boolean fromDpa) {
        this.materialMeta = materialMeta;
    }

    public boolean handle(Map<String, Object> chainData) { return materialMeta != null; }
}
