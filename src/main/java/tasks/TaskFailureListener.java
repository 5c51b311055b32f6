/*
 * A failure listener whose onFailure ignores the exception and does nothing.
 */
package tasks;

import com.huawei.hmf.tasks.OnFailureListener;

public final class TaskFailureListener implements OnFailureListener {

    @Override // com.huawei.hmf.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
    }
}
