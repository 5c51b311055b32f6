/*
 * Shows a list of tags as a three-column grid in a bottom sheet. newInstance packs the tags into
 * the fragment arguments. onViewCreated reads them back, fills a TagAdapter and forwards each tag
 * tap to tagClickListener. The close button dismisses the sheet only after a 500 ms gap since the
 * previous tap. Display and close events are both reported to HomeTracker.
 */
package cn.zalvatec.koudai.main.ui.homepage.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.veldelor.lib_base.views.GridSpacingItemDecoration
import cn.zalvatec.koudai.databinding.DialogAllTagsBottomSheetBinding
import cn.zalvatec.koudai.main.ui.homepage.adapter.TagAdapter
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.koudai.main.utils.track.HomeTracker

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.util.ArrayList

class AllTagsBottomSheetDialog : BottomSheetDialogFragment() {
    
    /**
     * Holds a value only from onCreateView until onDestroyView, so any !! access outside that
     * window throws.
     */
    private var binding: DialogAllTagsBottomSheetBinding? = null
    /**
     * Read at tap time, so it may be set after the sheet is shown; if it is null, taps do nothing.
     */
    var tagClickListener: ((QtfmAttributeValue) -> Unit)? = null
    
    fun setOnTagClick(listener: (QtfmAttributeValue) -> Unit) {
        tagClickListener = listener
    }

    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogAllTagsBottomSheetBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 获取所有标签数据
        val allTags = (arguments?.getSerializable(ARG_TAGS) as? ArrayList<QtfmAttributeValue>)?.toList() ?: emptyList()
        
        binding!!.tagsRecyclerView.apply {
            layoutManager = GridLayoutManager(context, 3)
            (layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return 1
                }
            }
            adapter = tagAdapter
            addItemDecoration(GridSpacingItemDecoration(3, dp(8)))
        }
        tagAdapter.setList(allTags)
        tagAdapter.onTagClick = { tag -> tagClickListener?.invoke(tag) }
        tagAdapter.onAllTagsClick = null
        val closeButton = binding!!.closeButton
        val delayTime = 500L
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentClickTime = System.currentTimeMillis()
                val clickPressTime = currentClickTime - closeButton.getLastClickTime()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = $clickPressTime"
                        + " delayTime = $delayTime")
                // For example, a last tap at 1000 ms and a current tap at 1300 ms gives 300, which
                // is below 500, so the tap is ignored.
                if (currentClickTime - closeButton.getLastClickTime() >= delayTime) {
                    HomeTracker.popup_close_click()
                    dismiss()
                }
                // The time is saved on every tap, including ignored ones, so tapping faster than
                // every 500 ms never dismisses the sheet.
                closeButton.setLastClickTime(currentClickTime)
            }

        })
        HomeTracker.popup_show()
    }
    
    /**
     * Created with the fragment, so the same adapter is reused if the view is rebuilt.
     */
    private val tagAdapter = TagAdapter()

    companion object {
        private const val ARG_TAGS = "arg_tags"
        
        fun newInstance(tags: List<QtfmAttributeValue>): AllTagsBottomSheetDialog {
            return AllTagsBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    // The list is copied into an ArrayList because putSerializable needs a
                    // Serializable and List is not declared as one.
                    putSerializable(ARG_TAGS, ArrayList(tags))
                }
            }
        }
    }
}
