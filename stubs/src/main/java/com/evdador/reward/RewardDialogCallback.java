// Stand-in for the ad SDK's reward dialog callback (com.evdador; no public artifact).
package com.evdador.reward;

public interface RewardDialogCallback {
    void onConfirm();
    void onDismiss();
}
