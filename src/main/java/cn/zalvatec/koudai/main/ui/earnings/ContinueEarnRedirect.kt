/*
 * Sends the broadcast that asks for a redirect to the task page; nothing else happens here.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.veldelor.lib_base.utils.BroadcastUtils

/**
 * 继续赚钱：广播通知跳转到任务页
 */
internal suspend fun MyEarningsActivity.redirectToTaskPage() {
        BroadcastUtils.sendBroadcast("withdrawalTaskRedirectsToTaskPage")
    }
