/*
 * Forwards a reward dialog's dismissal to rewardDialogCallback and reports success. With no
 * callback set, it reports failure instead and calls nothing. execute returns true either way.
 */
package com.evdador.action;

import com.evdador.keep.Keep2;
import com.evdador.keep.KeepMember;
import com.evdador.chain.Action;
import com.evdador.callback.ActionCallback;
import com.evdador.reward.RewardDialogCallback;
import com.evdador.meta.Metadata;

import java.util.Map;

@Metadata(version = {0,1,55,114})
@Keep2
public class RewardDialogDismissAction implements Action {
    @KeepMember(scope = "ALL", value = "reward_dialog_callback")
    public RewardDialogCallback rewardDialogCallback;

    @Override
    public boolean execute(Map<String, Object> inputParams, Map<String, Object> outputParams, ActionCallback callback) {
        RewardDialogCallback dialogCallback = rewardDialogCallback;
        if (dialogCallback == null) {
            callback.onFailure(outputParams, null);
            return true;
        }
        // onDismiss runs before onSuccess, so success is reported only after the dismissal has
        // been handled.
        dialogCallback.onDismiss();
        callback.onSuccess(outputParams);
        return true;
    }
}
