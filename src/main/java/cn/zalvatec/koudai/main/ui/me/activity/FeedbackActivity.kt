package cn.zalvatec.koudai.main.ui.me.activity

import android.content.Context
import android.content.Intent
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.ActivityFeedbackBinding
import cn.zalvatec.koudai.main.ui.ad.UiCallbackDispatcher
import cn.zalvatec.koudai.main.ui.dialogs.FeedbackTypeBottomSheetDialogFragment
import cn.zalvatec.koudai.main.ui.me.vm.SettingViewModel
import cn.zalvatec.koudai.main.utils.track.SettingTracker
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/**
 * 意见反馈：选择场景、填写内容（必填）与联系方式后提交到 /api/app/feedback/submit。
 */
class FeedbackActivity : BaseActivity<ActivityFeedbackBinding, SettingViewModel>() {

    override fun getViewBinding() = ActivityFeedbackBinding.inflate(layoutInflater)

    override fun createViewModel() = ViewModelProvider(this)[SettingViewModel::class.java]

    override fun initView() {
        setStatusBarTextColor(true)
        binding.tbFeedback.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) = finish()
            override fun onTitleClick(titleBar: TitleBar) {}
            override fun onRightClick(titleBar: TitleBar) {}
        })
        binding.llSpecificScenario.singleClick {
            val sheet = FeedbackTypeBottomSheetDialogFragment()
            sheet.onItemSelected = UiCallbackDispatcher(this, 9)
            sheet.show(supportFragmentManager, "FeedbackTypeBottomSheet")
        }
        binding.btnFeedbackSubmit.singleClick {
            val content = binding.fiFeedback.findViewById<EditText>(cn.zalvatec.koudai.lib_base.R.id.et_feedback_content)
            val description = content.text.toString().trim()
            if (description.isEmpty()) {
                ToastUtils.showShort("请填写反馈内容")
                return@singleClick
            }
            viewModel.feedbackSubmit(
                description,
                binding.etContactNumber.text.toString().trim(),
                binding.tvSpecificScenario.text.toString(),
                binding.etWeChatID.text.toString().trim()
            )
        }
    }

    override fun onResume() {
        super.onResume()
        SettingTracker.trackPageExposure(SettingTracker.PageType.FEEDBACK)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}
