/*
 * Shows a password check dialog whose title and content are copied into the views once, in
 * initView. The embedded password view runs in verify mode against the password stored under
 * "teen_password" and reports each attempt. A correct entry calls onPasswordVerified(true) and
 * dismisses. A wrong one clears the input, calls onPasswordVerified(false) and leaves the dialog
 * open. Close and forgot-password both dismiss, calling onDialogDismissed with false and true
 * respectively.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.veldelor.lib_base.views.PasswordCallback
import cn.veldelor.lib_base.views.PasswordMode
import cn.zalvatec.koudai.databinding.DialogPasswordInputBinding

/**
 * 密码输入弹窗
 */
class PasswordInputDialog : BaseDialogFragment<DialogPasswordInputBinding>() {

    private var callback: PasswordDialogCallback? = null
    
    /**
     * These defaults apply when setTitle or setContent is not called; both are read only in
     * initView, so later changes do not update the shown text.
     */
    private var title: String = "请输入密码"
    private var content: String = "关闭青少年模式需要验证身份"
    
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogPasswordInputBinding {
        return DialogPasswordInputBinding.inflate(inflater, container, false)
    }
    
    override fun initView() {
        super.initView()
        val delayTime = 500L

        // 设置标题和内容
        binding.tvPasswordTitle.text = title
        binding.tvPasswordContent.text = content
        
        // 设置关闭按钮监听器
        binding.ivPasswordClose.singleClick(delayTime) {
            // false here tells the caller the dialog was closed, not left through forgot-password.
            callback?.onDialogDismissed(false)
            dismiss()
        }
        
        // 设置密码验证监听器
        binding.deDialogPassword.run {
            // The comparison happens inside the password view; this dialog only reacts to the
            // success flag it reports.
            setPasswordMode(PasswordMode.VERIFY)
            // 从SharedPreferences获取保存的密码
            setSavedPassword(
                SharedPreferencesUtil.getString(
                    "teen_password",
                    ""
                )
            )
            
            // 设置密码验证回调
            setPasswordCallback(object : PasswordCallback {
                override fun onPasswordVerified(success: Boolean) {
                    if (success) {
                        // 密码正确，返回成功并关闭对话框
                        callback?.onPasswordVerified(true)
                        // The callback runs before dismiss, so the caller sees the result while
                        // the dialog is still attached.
                        dismiss()
                    } else {
                        // 密码错误，清空密码输入框以便重新输入
                        binding.deDialogPassword.clearInput()
                        // 密码错误，返回失败但不关闭对话框
                        callback?.onPasswordVerified(false)
                    }
                }
            })
        }
        
        // 设置忘记密码按钮监听器
        binding.tvDialogForgotPassword.singleClick(delayTime) {
            // 忘记密码，返回忘记密码状态并关闭对话框
            callback?.onDialogDismissed(true)
            dismiss()
        }
    }
    
    /**
     * 设置回调
     */
    fun setCallback(callback: PasswordDialogCallback) {
        // Unlike the other setters, this one does not return the dialog; without a callback,
        // results and dismissals go unreported.
        this.callback = callback
    }
    
    /**
     * 设置内容
     */
    fun setContent(content: String): PasswordInputDialog {
        // Returns this for chaining; it must be called before the dialog is shown, since the text
        // is applied only in initView.
        this.content = content
        return this
    }
    
    /**
     * 设置标题
     */
    fun setTitle(title: String): PasswordInputDialog {
        this.title = title
        return this
    }
    
    
    /**
     * 密码弹窗回调接口
     */
    interface PasswordDialogCallback {
        /**
         * 密码验证结果回调
         * @param success 验证是否成功
         */
        fun onPasswordVerified(success: Boolean)
        
        /**
         * 弹窗关闭回调
         * @param isForgot 是否忘记密码
         */
        fun onDialogDismissed(isForgot: Boolean)
    }
    
    companion object {
        /**
         * 创建PasswordInputDialog实例
         */
        fun newInstance(): PasswordInputDialog {
            // Takes no arguments; title, content and callback are all supplied through the
            // setters.
            return PasswordInputDialog()
        }
    }
}
