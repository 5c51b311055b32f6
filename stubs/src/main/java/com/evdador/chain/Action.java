// Stand-in for Action of the ad SDK's renamed action chain (com.evdador; no public artifact).
package com.evdador.chain;

import com.evdador.callback.ActionCallback;

import java.util.Map;

public interface Action {
    boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback);
}
