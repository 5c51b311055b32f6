/*
 * Tracks the click, then starts a download or a market jump. Its result only logs on success or
 * shows a toast on failure.
 */
package cn.zalvatec.koudai.main.ui

import android.content.Context
import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.me.model.LastVersion
import cn.zalvatec.koudai.main.utils.ApkDownloadHelper
import cn.zalvatec.koudai.main.utils.track.GlobalTracker

/**
 * Second button of the launch update dialog ("立即更新"): downloads the APK or opens the market; a
 * forced update asks again, so the app stays blocked until it is updated.
 */
class UpdateIgnoreClickListener(
    private val forceUpdate: Boolean,
    private val version: LastVersion,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalTracker.trackUpdateNowClick(version.version, forceUpdate)
        ApkDownloadHelper.downloadApkOrJumpToMarket(context, version.downloadUrl, forceUpdate) { success ->
            if (success) LogCatUtils.d("Download", "APK下载成功") else ToastUtils.showShort("APK下载失败")
        }
        // On a forced update the dialog is shown again at once, but only when the context is a
        // MainActivity; for any other context nothing is re-shown.
        if (forceUpdate) (context as? MainActivity)?.let { it.viewModel.showUpdateDialog(it, it.supportFragmentManager) }
    }
}
