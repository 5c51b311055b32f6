/*
 * Has no layout of its own: a coroutine started at creation sends the broadcast and then finishes
 * the page.
 */
package cn.zalvatec.koudai.main.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.BroadcastUtils
import kotlinx.coroutines.launch

/**
 * 任务页入口。The tasks live on the main screen's cash tab: this page asks the main screen to
 * switch to it (the broadcast the earnings page's "做任务" buttons send) and closes.
 */
class TaskActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            BroadcastUtils.sendBroadcast("withdrawalTaskRedirectsToTaskPage")
            // finish runs only after the send call returns, so the main screen is asked to switch
            // before this page closes.
            finish()
        }
    }
}
