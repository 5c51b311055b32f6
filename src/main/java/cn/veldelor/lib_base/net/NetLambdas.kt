/*
 * Returns a constant for each kind: kind 2 yields 3,000 ms, and any other kind throws
 * IllegalArgumentException.
 */
package cn.veldelor.lib_base.net

/** Function objects of the net layer picked by kind; kind 2: the timeout (ms) of a gate request. */
class NetLambdas(private val kind: Int) : () -> Long {
    override fun invoke(): Long = when (kind) {
        2 -> 3_000L
        else -> throw IllegalArgumentException("unknown kind $kind")
    }
}
