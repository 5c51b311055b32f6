/*
 * Broadcasts withdrawalTaskRedirectsToTaskPage via BroadcastUtils, the same effect as the other
 * withdrawal redirects.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.veldelor.lib_base.utils.BroadcastUtils

suspend fun redirectFromWithdrawalStatus(){
    BroadcastUtils.sendBroadcast("withdrawalTaskRedirectsToTaskPage")
}
