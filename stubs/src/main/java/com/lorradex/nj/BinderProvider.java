// Stand-in for the ad SDK's renamed binder provider (com.lorradex; no public artifact).
package com.lorradex.nj;

import com.lorradex.qa.CheckInProgressTask;

public interface BinderProvider {
    CheckInProgressTask checkInTask();
}
