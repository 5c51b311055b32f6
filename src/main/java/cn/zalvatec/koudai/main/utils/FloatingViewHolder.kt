/*
 * Lifecycle observer that starts a floating helper's watchers when its owner is created and
 * releases the helper when the owner is destroyed; kind 0 casts to the convert helper, and any
 * other value to the listen helper.
 */
package cn.zalvatec.koudai.main.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 悬浮球跟随宿主生命周期：创建时开始监听登录与播放状态，销毁时释放。kind 0 为换现金球，1 为听书可提现球。
 */
class FloatingViewHolder(private val helper: Any, private val kind: Int) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        if (kind == 0) (helper as ConvertCashFloatingHelper).run { observeLoginState(); observePlaybackState(); observePlaybackTime() }
        else (helper as ListenCashFloatingHelper).run { observeLoginState(); observeTaskAndPlaybackTime() }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (kind == 0) (helper as ConvertCashFloatingHelper).release() else (helper as ListenCashFloatingHelper).release()
    }
}
