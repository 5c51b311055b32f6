/*
 * Base for bottom-sheet dialog fragments whose content comes from a subclass-supplied view
 * binding. onCreateView inflates and stores the binding. onViewCreated then finds the sheet
 * container in the dialog, configures its BottomSheetBehavior from the overridable hooks, and only
 * then calls initView. The behavior is kept so collapse, expand and setPeekHeight can drive the
 * sheet later. Sheet state changes are forwarded to onBottomSheetStateChanged, which by default
 * dismisses the fragment once the sheet is hidden.
 */
package cn.veldelor.lib_base.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment<VB : ViewBinding> : BottomSheetDialogFragment() {

    /**
     * Stays null until setupBehavior finds the sheet container, so the sheet controls below do
     * nothing before onViewCreated or if no container exists.
     */
    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: VB

    /**
     * The property already produces a JVM getter named getBinding, so this function needs another
     * JVM name to avoid a signature clash.
     */
    @JvmName("requireBinding")
    fun getBinding(): VB = binding

    open fun isDraggable(): Boolean {
        return true
    }

    open fun getPeekHeight(): Int {
        return 0
    }

    open fun getMaxHeight(): Int {
        return 0
    }

    private fun setupBehavior() {
        // Returns null if the dialog has not been created or has no Material sheet container, and
        // then no behavior is set up.
        val bottomSheet = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        bottomSheet?.let {
            behavior = BottomSheetBehavior.from(it)
            behavior?.let { b ->
                b.state = BottomSheetBehavior.STATE_COLLAPSED
                // Applies the subclass configuration to the behavior
                b.isDraggable = isDraggable()
                // A peek or max height of 0 keeps the behavior's own value.
                if (getPeekHeight() > 0) b.peekHeight = getPeekHeight()
                if (getMaxHeight() > 0) b.maxHeight = getMaxHeight()
                // Each state or slide event is passed on to the open hooks below, so subclasses
                // react without registering their own callback.
                b.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        this@BaseBottomSheetDialogFragment.onBottomSheetStateChanged(newState)
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        this@BaseBottomSheetDialogFragment.onBottomSheetSlide(slideOffset)
                    }
                })
            }
        }
    }

    fun collapse() {
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    fun expand() {
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * An override that does not call super loses the automatic dismiss when the sheet is swiped
     * away.
     */
    open fun onBottomSheetStateChanged(newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
        }
    }

    open fun onBottomSheetSlide(slideOffset: Float) {}

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = getViewBinding(inflater, container)
        return binding.root
    }

    /**
     * setupBehavior runs before initView so that initView can already call expand or collapse.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBehavior()
        initView()
    }

    /**
     * Unlike getPeekHeight, a value of 0 is applied here; the call has no effect before the
     * behavior exists.
     */
    fun setPeekHeight(height: Int) {
        behavior?.peekHeight = height
    }

    open fun initView() {

    }

}
