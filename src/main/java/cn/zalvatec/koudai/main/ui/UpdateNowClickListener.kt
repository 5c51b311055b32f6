/*
 * Tracks the click first. It then either exits on a forced update, or stores the ignored version
 * with the current time and moves on to the new-comer dialog.
 */
package cn.zalvatec.koudai.main.ui

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentManager
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.SystemUtil
import cn.zalvatec.koudai.main.ui.me.model.LastVersion
import cn.zalvatec.koudai.main.utils.track.GlobalTracker

/**
 * First button of the launch update dialog: "退出" on a forced update leaves the app; "忽略" keeps
 * the version ignored for 3 days and goes on to the new-comer dialog.
 */
class UpdateNowClickListener(
    private val forceUpdate: Boolean,
    private val version: LastVersion,
    private val activity: Activity?,
    private val viewModel: MainViewModel,
    private val fragmentManager: FragmentManager
) : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalTracker.trackUpdateIgnoreClick(version.version, forceUpdate)
        if (forceUpdate) {
            // With a null activity, a forced update exits nothing but still returns, so the
            // version is never marked ignored.
            activity?.let { SystemUtil.exitApp(it) }
            return
        }
        // The version and its timestamp are written together, so both record the same ignore.
        SharedPreferencesUtil.putString("ignored_update_version", version.version)
        SharedPreferencesUtil.putLong("ignored_update_timestamp", System.currentTimeMillis())
        viewModel.showNewComerDialog(fragmentManager)
    }
}
