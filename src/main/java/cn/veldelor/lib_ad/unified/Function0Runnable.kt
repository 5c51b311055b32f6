package cn.veldelor.lib_ad.unified

/**
 * 以 Runnable 形式执行给定动作，各 mode 行为相同。
 */
class Function0Runnable(private val mode: Int, private val action: () -> Unit) : Runnable {
    /**
     * The mode is stored but never read; every instance simply runs its action.
     */
    override fun run() {
        action()
    }
}
