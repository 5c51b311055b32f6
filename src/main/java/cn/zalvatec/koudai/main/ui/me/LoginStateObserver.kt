package cn.zalvatec.koudai.main.ui.me

import androidx.lifecycle.Observer

/**
 * Refreshes the Me tab when the user logs in or out.
 */
class LoginStateObserver(private val fragment: MeFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (fragment.view == null) return
        fragment.updateLoginViews()
        fragment.refreshUserHeader()
        if (value) fragment.viewModel.refreshAsset() else fragment.viewModel.clearAsset()
    }
}
