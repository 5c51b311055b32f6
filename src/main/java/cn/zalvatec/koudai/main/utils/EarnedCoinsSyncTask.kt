/*
 * Sets the helper's coin display to earnedCoins, animating only when asked and only while the
 * helper is playing.
 */
package cn.zalvatec.koudai.main.utils

/**
 * 同步 earnedCoins 并更新金币数量显示（可选带数字滚动动画）
 */
class EarnedCoinsSyncTask(
    private val animate: Boolean,
    private val helper: ConvertCashFloatingHelper,
    private val earnedCoins: Int,
) {
    fun run() {
        if (animate && helper.isPlaying) {
            helper.updateCoinAmount(earnedCoins)
        } else {
            // Otherwise the value and the text are set at once, with no animation.
            helper.displayedCoinAmount = earnedCoins
            helper.coinAmountView?.text = "+${helper.displayedCoinAmount}"
        }
    }
}
