/*
 * Offers share, report and cancel actions for the player in a bottom sheet that closes itself
 * after any of them. Sharing is tracked and then handed to the host through onShareClick.
 * Reporting is tracked and opens the report reason screen directly. Both run their work before
 * dismiss is requested.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.dialogs.BaseBottomSheetDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentPlayerMoreOptionsBottomSheetBinding
import cn.zalvatec.koudai.main.ui.player.ReportReasonSelectActivity
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

/**
 * 播放器更多功能页
 */
class PlayerMoreOptionsBottomSheetFragment : BaseBottomSheetDialogFragment<ViewBinding>() {

    companion object {
        const val TAG = "PlayerMoreOptionsBottomSheetFragment"

        fun newInstance(): PlayerMoreOptionsBottomSheetFragment {
            return PlayerMoreOptionsBottomSheetFragment()
        }
    }

    /**
     * Set by the host; when null, a share tap only records the tracking event and closes the
     * sheet.
     */
    var onShareClick: (() -> Unit)? = null
    var onReportClick: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return FragmentPlayerMoreOptionsBottomSheetBinding.inflate(inflater, container, false)
    }

    override fun getMaxHeight(): Int {
        return 0
    }

    override fun getPeekHeight(): Int {
        return 0
    }

    override fun initView() {
        (binding as FragmentPlayerMoreOptionsBottomSheetBinding).llShareWeChat.singleClick(delayTime = 500L) {
            PlayerPageTracker.trackShareBtn("wechat")
            onShareClick?.invoke()
            dismiss()
        }

        (binding as FragmentPlayerMoreOptionsBottomSheetBinding).llReport.singleClick(delayTime = 500L) {
            PlayerPageTracker.trackReportBtn()
            // Started before dismiss so requireContext is read while the fragment is still
            // attached; requireContext throws once it is detached.
            ReportReasonSelectActivity.start(requireContext())
            dismiss()
        }

        (binding as FragmentPlayerMoreOptionsBottomSheetBinding).tvCancel.singleClick(delayTime = 500L) {
            // Cancel only closes the sheet and records no tracking event.
            dismiss()
        }
    }
}
