/*
 * A success listener that discards the task result without taking any action.
 */
package tasks;

import com.huawei.hmf.tasks.OnSuccessListener;

public final class TaskSuccessListener implements OnSuccessListener {

    @Override // com.huawei.hmf.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
    }
}
