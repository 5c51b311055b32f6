// Stand-in for the TopOn China SDK's two-task incentive view of a reward video: the stand-in ad has no tasks, so its actions do nothing.
package com.smartdigimkt.china.formatbusiness.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class RvDoubleTaskIncentiveTaskView extends FrameLayout {
    public RvDoubleTaskIncentiveTaskView(Context context) { super(context); }

    public void onFirstClick(View view) {}

    public void onSecondClick(View view) {}

    public void runFirstAction() {}

    public void runSecondAction() {}
}
