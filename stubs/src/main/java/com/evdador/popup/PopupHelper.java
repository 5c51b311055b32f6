// Stand-in for the ad SDK's popup helper (com.evdador; no public artifact): a popup is a plain confirm dialog whose choice goes to the listener kept under the ad id.
package com.evdador.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.evdador.model.MaterialMeta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PopupHelper {
    private static final Map<String, PopupListener> LISTENERS = new ConcurrentHashMap<>();

    private PopupHelper() {}

    public static void setListener(String adId, PopupListener listener) {
        if (adId != null && listener != null) LISTENERS.put(adId, listener);
    }

    public static PopupListener listener(String adId) { return adId == null ? null : LISTENERS.get(adId); }

    public static void show(Context context, MaterialMeta materialMeta) { ask(context, null); }

    /** Shows the dialog on an activity; ok confirms, cancel denies, back cancels. */
    public static void ask(Context context, PopupListener l) {
        if (!(context instanceof Activity)) return;
        new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, (d, w) -> { if (l != null) l.onConfirm(); })
                .setNegativeButton(android.R.string.cancel, (d, w) -> { if (l != null) l.onDeny(); })
                .setOnCancelListener(d -> { if (l != null) l.onCancel(); })
                .show();
    }

    public interface PopupListener {
        void onConfirm();
        void onCancel();
        void onDeny();
    }
}
