/*
 * Starts the cash page's data flow once login turns true, but only while the fragment still has a
 * view.
 */
package cn.zalvatec.koudai.main.ui.cash

import androidx.lifecycle.Observer

/** 未登录进入赚钱页时等待登录：登录后启动页面数据流。 */
class LoginStateObserver(private val fragment: CashFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value && fragment.view != null) fragment.startCashDataFlow()
    }
}
