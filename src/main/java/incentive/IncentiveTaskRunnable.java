/*
 * A Runnable that invokes one of two actions on the task view. A tag of 0 picks the first action,
 * and any other value picks the second.
 */
package incentive;

import com.smartdigimkt.china.formatbusiness.ui.RvDoubleTaskIncentiveTaskView;

public final class IncentiveTaskRunnable implements Runnable {
    public final RvDoubleTaskIncentiveTaskView view;
    public final int type;

    public IncentiveTaskRunnable(RvDoubleTaskIncentiveTaskView rvDoubleTaskIncentiveTaskView, int i) {
        this.type = i;
        this.view = rvDoubleTaskIncentiveTaskView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.type != 0) {
            this.view.runSecondAction();
        } else {
            this.view.runFirstAction();
        }
    }
}
