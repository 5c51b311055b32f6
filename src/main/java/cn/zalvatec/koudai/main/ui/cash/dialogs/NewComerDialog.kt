/*
 * Shows new-user check-in tasks in a four-column grid, highlights the first "N天签到" run in the
 * title and passes the main button click to a host callback. Data comes in through setData, which
 * may run before or after the view exists. It copies the tasks into a local list, pushes them to
 * the adapter if one exists, and refreshes the button text. initView then replays any stored data.
 * The close button sets closeRequested so that onDismiss notifies the host only for that explicit
 * close, while dismissSilently clears the flag.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.content.DialogInterface
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.AnimationUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.TimeUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.DialogNewComerBinding
import cn.zalvatec.koudai.main.ui.cash.adapter.NewComerDialogAdapter
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.utils.PublicUtils
import cn.zalvatec.tracker.Tracker

class NewComerDialog : BaseDialogFragment<DialogNewComerBinding>() {
    var newComerItem: NewComerItem? = null
    /**
     * Local copy of the tasks from the latest setData; being non-empty is what lets initView
     * replay data and updateButtonText run.
     */
    private val checkInTasks = mutableListOf<CheckInTask>()

    /**
     * Created only in initView and then reused if the view is rebuilt; setData touches it only
     * once it is initialized.
     */
    lateinit var mNewComerDialogAdapter: NewComerDialogAdapter
    private var callback: NewComerDialogCallback? = null

    companion object {
        fun newInstance(): NewComerDialog {
            return NewComerDialog()
        }
    }

    // 记录本次关闭是否由关闭按钮主动触发
    private var closeRequested: Boolean = false

    // 签到弹窗的触发来源，用于埋点
    var signinTrigger: String = "click_signin_btn"
        set(value) {
            field = value
        }
    // 记录是否已经 onResume 过
    private var resumed = false


    /**
     * Used when no callback has been set, so the main button still closes the dialog instead of
     * doing nothing.
     */
    private val defaultCallback = object : NewComerDialogCallback {
        override fun onCheckInClick() {
            LogCatUtils.w("NewComerDialog", "Default callback triggered, dismissing dialog")
            dismiss()
        }
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogNewComerBinding = DialogNewComerBinding.inflate(inflater, container, false)

    override fun initView() {
        super.initView()
        // Back presses and outside taps cannot close the dialog; only the close button,
        // dismissSilently or a host-side dismiss can.
        setCancelable(false)
        setCancelableOnTouchOutside(false)

        // 高亮文字中的"N天签到"部分
        val originalText = binding.tvNewComerDialogTitle.text.toString()
        // Only the first match is highlighted; if "7天签到" starts at index 2, its range is 2..5 and
        // the span covers 2 up to the exclusive end 6.
        val pattern = "\\d+天签到".toRegex()
        val matchResult = pattern.find(originalText)
        matchResult?.let {
            val spannable = SpannableString(originalText)
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFFC95")),
                it.range.first,
                it.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvNewComerDialogTitle.text = spannable
        }

        // 关闭弹屏按钮事件
        binding.ivNewComerDialogClose.singleClick(delayTime = 500L) {
            // 显式关闭：记为主动关闭，关闭时通知宿主
            closeRequested = true
            Tracker.trackClick(
                "withdraw",
                "signin_popup_close",
                mapOf("trigger" to signinTrigger)
            )
            dismiss()
        }
        // 立即签到按钮事件
        AnimationUtil.startBreathScaleAnimation(binding.btnNewComerDialog)
        binding.btnNewComerDialog.singleClick(delayTime = 500L) {
            val btnText = binding.btnNewComerDialog.text?.toString().orEmpty()
            // Branch order matters: "补签" wins first, and text with both "签到" and "提现" skips the
            // second branch, so "签到提现特权" ends as "sign_privilege"; unmatched text counts as
            // "sign".
            val buttonType = when {
                btnText.contains("补签") -> "sign"
                btnText.contains("签到") && !btnText.contains("提现") ->
                    "sign"
                btnText.contains("看视频") || btnText.contains("明日") ->
                    "video"
                btnText.contains("提现特权") ->
                    "sign_privilege"
                btnText.contains("去提现") ->
                    "go_withdraw"
                else -> "sign"
            }
            // reward_amount falls back to 0 when no item has been set.
            Tracker.trackClick(
                "withdraw",
                "signin_popup_cta",
                mapOf<String, Any>(
                    "button_type" to buttonType,
                    "reward_amount" to (newComerItem?.todayCoin ?: 0)
                )
            )
            
            // 记录回调是否为空，为空时使用默认回调
            LogCatUtils.d("NewComerDialog", "btnNewComerDialog clicked, callback is null: ${callback == null}")
            // 点击后不关闭弹窗，直接回调给宿主由其决定是否关闭弹窗
            (callback ?: defaultCallback).onCheckInClick()
        }

        // 初始化签到任务列表
        if (!::mNewComerDialogAdapter.isInitialized) {
            mNewComerDialogAdapter = NewComerDialogAdapter()
        }
        binding.rvNewComerDialog.adapter = mNewComerDialogAdapter
        // Four tasks per row.
        binding.rvNewComerDialog.layoutManager = GridLayoutManager(context, 4)
        
        // 如果有预设数据，直接应用
        if (checkInTasks.isNotEmpty()) {
            // Replays data that setData stored before the view existed.
            mNewComerDialogAdapter.setNewInstance(checkInTasks)
            newComerItem?.let { item ->
                mNewComerDialogAdapter.setData(item)
            }
        }
        
        // 在初始化完成后更新按钮文本
        updateButtonText()
    }

    /**
     * Takes its text from PublicUtils.getButtonText; the give-up line is shown only when that text
     * contains "去提现". It is called from both initView and setData.
     */
    private fun updateButtonText() {
        // 检查fragment是否已附加到context，避免在不适当的时机调用
        if (!isAdded || context == null || view == null) {
            // Stops binding access when setData runs before the view is created or after it is
            // destroyed.
            return
        }
        
        // 只有在有签到任务数据时才更新按钮文本
        if (checkInTasks.isEmpty()) {
            return
        }
        
        // 更新按钮文本
        val currentData = newComerItem
        if (currentData != null) {
            val buttonText = PublicUtils.getButtonText(currentData, true)
            binding.btnNewComerDialog.text = buttonText
            
            // 根据按钮文本控制底部信息可见性
            if (buttonText.contains("去提现")) {
                binding.tvNewComerDialogGiveUp.visibility = View.VISIBLE
            } else {
                binding.tvNewComerDialogGiveUp.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 标记已经 onResume 过
        if (!resumed) resumed = true
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The flag is reset after every dismissal, so later dismissals notify the host only if the
     * close button is pressed again.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 仅在主动关闭时通知宿主
        if (closeRequested) {
            callback?.onDialogClosed()
        }
        closeRequested = false
    }

    /**
     * 关闭弹窗且不通知宿主
     */
    fun dismissSilently() {
        // Clearing the flag makes onDismiss skip onDialogClosed; the state-loss variant still
        // dismisses after the host's state has been saved.
        closeRequested = false
        dismissAllowingStateLoss()
    }

    /**
     * 设置回调接口
     */
    fun setCallback(callback: NewComerDialogCallback) {
        this.callback = callback
        LogCatUtils.d("NewComerDialog", "Callback set, is null: ${callback == null}")
    }

    /**
     * 设置签到数据，可在弹窗显示前或显示后调用
     */
    fun setData(checkInTasks: NewComerItem) {
        // The parameter named checkInTasks is the whole item; the list is cleared before refilling
        // so repeated calls do not stack duplicate tasks.
        this.newComerItem = checkInTasks
        this.checkInTasks.clear()
        this.checkInTasks.addAll(checkInTasks.checkInTasks)
        
        // 如果Adapter已经初始化，立即更新数据
        if (::mNewComerDialogAdapter.isInitialized) {
            // The adapter receives the same list object that this fragment keeps.
            mNewComerDialogAdapter.setNewInstance(this.checkInTasks)
            mNewComerDialogAdapter.setData(checkInTasks)
        }
        
        // 更新按钮文本
        updateButtonText()
    }

    /**
     * 检查回调是否已设置
     */
    fun isCallbackSet(): Boolean = callback != null

    /**
     * 检查今日签到是否已完成：
     * 仅依赖 checkInDate 与当前系统时间比较（EQUAL），并要求当日 status 为 CHECKED_IN。
     */
    fun isTodayCheckInCompleted(): Boolean {
        // With no tasks, today counts as not checked in.
        if (checkInTasks.isEmpty()) return false
        return checkInTasks.any { task ->
            val dateStr = task.checkInDate?.takeIf { it.isNotBlank() } ?: return@any false
            try {
                val cmp = TimeUtils.compareWithCurrentDate(dateStr)
                // 满足日期等于“当前系统日期”并且状态为已签到，视为今日已签到
                cmp == TimeUtils.TimeComparisonResult.EQUAL && task.status == "CHECKED_IN"
            } catch (e: Exception) {
                // A date that cannot be compared counts as not done for that task only; any other
                // task can still return true.
                LogCatUtils.e("NewComerDialog", "compareWithCurrentDate error: ${e.message}", e)
                false
            }
        }
    }

    /**
     * 获取"第一个可以做的补签任务"索引与金额（索引由公共方法查找）。
     * 返回：Map{ index, mount } 或 null（表示无可执行补签）。
     */
    fun getUncheckedTaskIndices(): Map<String, Any>? {
        // Returns null when no item is set or no patch task is found; the index is taken from the
        // item's own task list, not the local copy.
        val item = newComerItem ?: return null
        val index = PublicUtils.findFirstPatchCheckInIndex(item) ?: return null
        // An index out of range or a null mount gives 0, so index 2 with mount 50 yields {index=2,
        // mount=50}.
        val mount = item.checkInTasks.getOrNull(index)?.mount ?: 0
        return mapOf("index" to index, "mount" to mount)
    }

    /**
     * onDialogClosed has an empty default body, so hosts only have to implement onCheckInClick.
     */
    interface NewComerDialogCallback {
        fun onCheckInClick()

        fun onDialogClosed() {}
    }


}
