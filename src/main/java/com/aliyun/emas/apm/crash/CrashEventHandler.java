/*
 * Routes events from the subscriber system to one of two static handlers on CrashReporter, passing
 * along the owning reporter. Kind 0 selects the session handler and every other value selects the
 * privacy handler.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.events.Event;
import com.aliyun.emas.apm.events.EventHandler;

// Forwards events to the owner's handler selected by kind.
public final class CrashEventHandler implements EventHandler {
    public final int kind;
    public final CrashReporter owner;

    public CrashEventHandler(CrashReporter crashReporter, int i) {
        this.kind = i;
        this.owner = crashReporter;
    }

    @Override // com.aliyun.emas.apm.events.EventHandler
    public final void handle(Event event) {
        switch (this.kind) {
            case 0:
                CrashReporter.onSessionEvent(this.owner, event);
                return;
            default:
                CrashReporter.onPrivacyEvent(this.owner, event);
                return;
        }
    }
}
