// Stand-in for the ad SDK's renamed event callback (com.lorradex; no public artifact).
package com.lorradex.callback;

public interface Callback {
    void onEvent(int event);
}
