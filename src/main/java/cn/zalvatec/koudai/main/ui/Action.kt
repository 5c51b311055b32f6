/*
 * A single-method callback interface, so a Kotlin lambda can be passed wherever one is expected.
 */
package cn.zalvatec.koudai.main.ui

/** A step run on the consent screen once it is still showing (DispatchRunnable kind 17). */
fun interface Action {
    fun invoke()
}
