// Stand-in for ActionCallback of the ad SDK's renamed action chain (com.evdador; no public artifact).
package com.evdador.callback;

import java.util.Map;

public interface ActionCallback {
    void onSuccess(Map<String, Object> output);
    void onFailure(Map<String, Object> output, Throwable error);
}
