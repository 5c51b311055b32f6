/*
 * Base for dialog fragments with a subclass-supplied view binding and a configurable window.
 * onCreateDialog builds the dialog and sets its window to a transparent background with 0.8 dim.
 * The size, gravity and animation come from overridable hooks. Cancel flags are stored in fields
 * so values set before the dialog exists still reach it. onStart reapplies size and padding, and
 * show adds the fragment by its own transaction, skipping destroyed managers and logging failures.
 */
package cn.veldelor.lib_base.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.utils.LogCatUtils

abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    /**
     * Kept so that setCancelable calls made before onCreateDialog are applied when the dialog is
     * built.
     */
    private var cancelable = true

    private var cancelableOnTouchOutside = true

    lateinit var binding: VB

    open fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    open fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    open fun getGravity(): Int {
        return Gravity.CENTER
    }

    /**
     * 0 is passed to setWindowAnimations unchanged.
     */
    open fun getWindowAnimations(): Int {
        return 0
    }

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val attributes = window.attributes
            window.setDimAmount(0.8f)
            attributes.width = getDialogWidth()
            attributes.height = getDialogHeight()
            attributes.gravity = getGravity()
            window.attributes = attributes
            window.setWindowAnimations(getWindowAnimations())
            // Zero decor padding lets the content reach the window edges at the requested width.
            window.decorView.setPadding(0, 0, 0, 0)
        }

        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = getViewBinding(inflater, container)
        return binding.root
    }

    /**
     * Width, height and padding are set again on each start; gravity and animations are only set
     * in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val attributes = window.attributes
            attributes.width = getDialogWidth()
            attributes.height = getDialogHeight()
            window.attributes = attributes
            window.decorView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    open fun initView() {

    }

    /**
     * Updates the fragment flag, the stored field and any live dialog, so the change holds both
     * before and after creation.
     */
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        this.cancelable = cancelable
        dialog?.setCancelable(cancelable)
    }

    /**
     * Without a live dialog the value is only stored and takes effect in onCreateDialog.
     */
    fun setCancelableOnTouchOutside(cancelable: Boolean) {
        this.cancelableOnTouchOutside = cancelable
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * Returns early without adding anything when the manager is destroyed, and only logs a
     * warning.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed) {
            LogCatUtils.w(
                "BaseDialogFragment",
                "FragmentManager is destroyed, skip show dialog"
            )
            return
        }
        try {
            manager.beginTransaction().apply {
                add(this@BaseDialogFragment, tag)
                // commitAllowingStateLoss lets showing succeed after state is saved, at the cost
                // that the add may not be restored.
                commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            // Any exception from the transaction is logged and swallowed, so the caller gets no
            // failure signal.
            LogCatUtils.e(
                "BaseDialogFragment",
                "show dialog failed: ${e.message}",
                e
            )
        }
    }

}
