/*
 * Sends the same task-page redirect broadcast as redirectToTaskPage, with no other work.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.veldelor.lib_base.utils.BroadcastUtils

/**
 * 余额不足：广播通知跳转到任务页
 */
internal suspend fun MyEarningsActivity.handleInsufficientBalanceRedirect() {
        BroadcastUtils.sendBroadcast("withdrawalTaskRedirectsToTaskPage")
    }
