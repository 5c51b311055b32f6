package cn.zalvatec.koudai.main.ui.me

import android.view.View
import androidx.fragment.app.Fragment
import cn.veldelor.lib_base.utils.SystemUtil
import cn.veldelor.lib_base.utils.ToastUtils

/**
 * Click listener by kind; kind 0 copies the user's id shown on the Me tab.
 */
class CancelConfirmListener(
    private val kind: Int,
    private val fragment: Fragment,
    private val text: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                SystemUtil.copyToClipboard(fragment.requireContext(), text)
                ToastUtils.showShort("ID已复制")
            }
        }
    }
}
