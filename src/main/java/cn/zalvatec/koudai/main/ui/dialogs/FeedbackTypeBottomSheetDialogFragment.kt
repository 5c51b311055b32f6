/*
 * Shows a bottom sheet that lists six fixed feedback scenarios. Tapping a row passes its text to
 * UiCallbackDispatcher branch 3, built for this fragment. onStart posts DispatchRunnable kind 15
 * so that its setup runs after the view is attached. ExpandedStateCallback dismisses the fragment
 * once the sheet reaches the hidden state.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.dispatch.DispatchRunnable
import cn.veldelor.lib_base.ui.dialogs.BaseBottomSheetDialogFragment
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.BottomSheetFeedbackTypeBinding
import cn.zalvatec.koudai.main.ui.ad.UiCallbackDispatcher
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * 意见反馈的"具体场景"选择面板；选中一项后回调 [onItemSelected] 并关闭。
 */
class FeedbackTypeBottomSheetDialogFragment : BaseBottomSheetDialogFragment<BottomSheetFeedbackTypeBinding>() {

    var onItemSelected: ((String) -> Any?)? = null

    /**
     * The list order is the row order, and the adapter gets its own mutable copy.
     */
    private val scenarios = listOf("播放问题", "内容问题", "金币与提现", "广告问题", "账号与登录", "其他")

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        BottomSheetFeedbackTypeBinding.inflate(inflater, container, false)

    override fun initView() {
        // One dispatcher instance serves every row.
        val select = UiCallbackDispatcher(this, 3)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_feedback_type, scenarios.toMutableList()) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    holder.setText(R.id.tv_item_text, item)
                    // The click is bound in convert, so a recycled holder always reports the text
                    // it currently shows.
                    holder.itemView.setOnClickListener { select.invoke(item) }
                }
            }
    }

    override fun onStart() {
        // Posting defers the setup until the view's message queue runs, and with no view nothing
        // is posted. The post happens on every onStart, for example each time the app returns to
        // the foreground.
        super.onStart()
        // Rounded background and the expanded, non-collapsing sheet (DispatchRunnable kind 15).
        view?.post(DispatchRunnable(this, 15))
    }

    /** Dismisses the sheet once it is dragged down to hidden. */
    class ExpandedStateCallback(
        private val fragment: FeedbackTypeBottomSheetDialogFragment
    ) : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Only the hidden state dismisses the fragment, and every other state is ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) fragment.dismiss()
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }
}
