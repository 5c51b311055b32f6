// Stand-in for the ad SDK's dislike dialog (com.evdador; no public artifact).
package com.evdador.dislike;

public interface DislikeCallback {
    void show();
}
