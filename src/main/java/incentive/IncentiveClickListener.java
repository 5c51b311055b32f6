/*
 * Routes a click to one of two handlers on the task view. An integer tag chosen at construction
 * decides which handler runs, and the clicked View is passed through unchanged.
 */
package incentive;

import android.view.View;

import com.smartdigimkt.china.formatbusiness.ui.RvDoubleTaskIncentiveTaskView;

public final class IncentiveClickListener implements View.OnClickListener {
    public final RvDoubleTaskIncentiveTaskView view;
    public final int type;

    public IncentiveClickListener(RvDoubleTaskIncentiveTaskView rvDoubleTaskIncentiveTaskView, int i) {
        this.type = i;
        this.view = rvDoubleTaskIncentiveTaskView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Any nonzero tag goes to the second handler, not just 1.
        if (this.type != 0) {
            this.view.onSecondClick(view);
        } else {
            this.view.onFirstClick(view);
        }
    }
}
