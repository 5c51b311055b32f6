// Stand-in for the GroMore mediation manager of a loaded ad (Pangle/CSJ SDK): readiness and the shown ad's eCPM info.
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.function.BooleanSupplier;

public class MediationBaseManager {
    private final MediationAdEcpmInfo showEcpm;
    private final BooleanSupplier ready;

    public MediationBaseManager(MediationAdEcpmInfo showEcpm, BooleanSupplier ready) {
        this.showEcpm = showEcpm;
        this.ready = ready;
    }

    public boolean isReady() { return ready.getAsBoolean(); }

    public MediationAdEcpmInfo getShowEcpm() { return showEcpm; }
}
