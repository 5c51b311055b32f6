/*
 * The constructor chooses the mode. The String constructor sets kind 0, which logs a review
 * preload success and calls showPreloadToastIfDebug. The Regex constructor sets kind 1, whose
 * invoke returns the next match of key in text from index coinMount, or null if there is none.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.utils.LogCatUtils

import java.io.Serializable

import kotlin.jvm.functions.Function0

/** kind 0: review 预加载成功回调; 其他: 从 coinMount 位置起在 text 中查找下一个 Regex 匹配 */
class PreloadResultFunction : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            LogCatUtils.d(
                "RewardAdPreloader",
                "review 预加载成功: coinMount=" + coinMount
            )
            // In this mode, key and text hold adKey and adCodeId, in that order.
            RewardAdPreloader.showPreloadToastIfDebug(
                true,
                "review coinMount=" + coinMount,
                key as String, text as String
            )
            Unit
        }

        else -> {
            val sg = key as Regex
            // Throws if coinMount is negative or past the end of text; e.g. coinMount 3 on
            // "abcdef" starts searching at the fourth character.
            sg.find(text, coinMount)
        }
    }

    private val coinMount: Int
    private val key: Serializable
    private val text: CharSequence
    private val kind: Int

    constructor(coinMount: Int, key: String, text: String) {
        this.kind = 0;
        this.coinMount = coinMount;
        this.key = key;
        this.text = text;
    }

    constructor(key: Regex, text: CharSequence, coinMount: Int) {
        this.kind = 1;
        this.key = key;
        this.text = text;
        this.coinMount = coinMount;
    }
}
