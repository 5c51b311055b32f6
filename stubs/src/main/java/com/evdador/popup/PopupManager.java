// Stand-in for the ad SDK's popup registry (com.evdador; no public artifact).
package com.evdador.popup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PopupManager {
    private static final Map<String, PopupListener> LISTENERS = new ConcurrentHashMap<>();

    private PopupManager() {}

    public static void register(String adId, PopupListener listener) {
        if (adId != null && listener != null) LISTENERS.put(adId, listener);
    }

    public static PopupListener listener(String adId) { return adId == null ? null : LISTENERS.get(adId); }

    public interface PopupListener extends PopupHelper.PopupListener {}
}
