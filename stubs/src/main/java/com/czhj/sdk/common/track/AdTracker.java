// Stand-in for the Sigmob common SDK's AdTracker: the stand-in keeps no tracking database.
package com.czhj.sdk.common.track;

public class AdTracker {
    public void deleteDB() {}
}
