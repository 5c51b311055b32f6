/*
 * Serves two buttons and picks how to cast target by type: 0 treats it as an
 * ExchangeRestrictionDialog to track and dismiss, and 1 as a LoginActivity that accepts the
 * agreement and starts WeChat login.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.view.View
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.tracker.Tracker
import com.google.android.material.datepicker.MaterialDatePicker

/**
 * 关闭按钮点击监听器
 */
class CloseClickListener(private val target: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any other type does nothing, and a target of the wrong class for its type makes the cast
        // throw ClassCastException.
        when (type) {
            0 -> { // ExchangeRestrictionDialog 关闭按钮
                val dialog = target as ExchangeRestrictionDialog
                Tracker.trackClick("withdraw", "exchange_popup_close",
                    mapOf("result" to dialog.resultStatus))
                dialog.dismiss()
            }
            1 -> { // 协议弹窗同意按钮
                val loginActivity = target as LoginActivity
                Tracker.trackClick("login", "agree_popup_agree")
                loginActivity.agreementChecked = true
                loginActivity.updateAgreementCheckbox()
                loginActivity.startWeChatLogin()
            }
        }
    }
}
