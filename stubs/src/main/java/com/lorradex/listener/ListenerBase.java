// Stand-in for the ad SDK's renamed listener base (com.lorradex; no public artifact).
package com.lorradex.listener;

public abstract class ListenerBase {
    public abstract void notifyTarget();

    public abstract void handleEvent(int event, String data);
}
