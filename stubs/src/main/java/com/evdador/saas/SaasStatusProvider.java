// Stand-in for the ad SDK's live-commerce (SaaS) status provider (com.evdador; no public artifact).
package com.evdador.saas;

public final class SaasStatusProvider {
    private static final SaasStatusProvider INSTANCE = new SaasStatusProvider();
    private volatile int status;

    public static SaasStatusProvider getInstance() { return INSTANCE; }

    public int getStatus() { return status; }
}
