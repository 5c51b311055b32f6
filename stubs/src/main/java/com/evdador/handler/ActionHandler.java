// Stand-in for ActionHandler of the ad SDK's renamed action chain (com.evdador; no public artifact).
package com.evdador.handler;

import com.evdador.callback.ActionCallback;

import java.util.Map;

public interface ActionHandler {
    boolean handle(Map<String, Object> inputMap, Map<String, Object> outputMap, ActionCallback callback);
}
