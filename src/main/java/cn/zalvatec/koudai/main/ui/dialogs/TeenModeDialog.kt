package cn.zalvatec.koudai.main.ui.dialogs

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.DialogTeenModeBinding
import cn.zalvatec.koudai.main.ui.me.activity.TeenModeSettingActivity

/**
 * Teen Mode Dialog
 */
class TeenModeDialog : BaseDialogFragment<ViewBinding>() {

    // Listener interface for see tips click
    fun interface OnSeeClickListener {
        fun onSeeClick()
    }

    /**
     * Optional; when unset the see button only dismisses.
     */
    private var seeClickListener: OnSeeClickListener? = null

    companion object {
        // SharedPreferences key for storing last dialog show time
        private const val KEY_LAST_SHOW_TIME = "teen_mode_dialog_last_show_time"
        // One month in milliseconds (30 days) = 30 * 24 * 60 * 60 * 1000
        private const val THIRTY_DAYS_MILLIS = 30L * 24 * 60 * 60 * 1000

        fun newInstance(): TeenModeDialog {
            return TeenModeDialog()
        }

        /**
         * Check if the dialog should be shown based on time interval
         * Dialog should be shown if at least 30 days have passed since last show
         */
        fun shouldShowDialog(): Boolean {
            // A missing key reads as 0, so the first check always passes and the dialog shows on a
            // fresh install.
            val lastShowTime = SharedPreferencesUtil.getLong(KEY_LAST_SHOW_TIME, 0L)
            val currentTime = System.currentTimeMillis()
            // If the clock is set back before the stored time the difference goes negative and the
            // dialog stays hidden until thirty days past that stored time.
            return (currentTime - lastShowTime) >= THIRTY_DAYS_MILLIS
        }

        /**
         * Record the current time as the last show time
         */
        fun recordShowTime() {
            // Only this call advances the interval; showing the dialog without it lets
            // shouldShowDialog keep returning true.
            SharedPreferencesUtil.putLong(KEY_LAST_SHOW_TIME, System.currentTimeMillis())
        }
    }

    fun setOnSeeClickListener(listener: OnSeeClickListener) {
        seeClickListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return DialogTeenModeBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        // Prevent dialog from being cancelled, also when touching outside
        isCancelable = false
        // Both are set so neither back press nor an outside tap closes the dialog; the user must
        // pick one of the two buttons.
        setCancelableOnTouchOutside(false)

        // Open Text Click Listener (navigate to Teen Mode Setting)
        (binding as DialogTeenModeBinding).tvTeenDialogOpen.singleClick(500) {
            // Navigation starts before dismiss because requireActivity throws once the fragment is
            // detached.
            TeenModeSettingActivity.start(requireActivity())
            dismiss()
        }

        // See Button Click Listener
        (binding as DialogTeenModeBinding).btnTeenDialogSee.singleClick(500) {
            seeClickListener?.onSeeClick()
            dismiss()
        }
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}
