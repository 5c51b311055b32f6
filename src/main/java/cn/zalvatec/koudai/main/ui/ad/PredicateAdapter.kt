/*
 * Wraps a Kotlin one-argument Boolean function as a java.util.function.Predicate, and test
 * delegates straight to it.
 */
package cn.zalvatec.koudai.main.ui.ad

import java.util.function.Predicate

class PredicateAdapter(private val predicate: kotlin.jvm.functions.Function1<Any?, Boolean>) :
    Predicate<Any?> {
    override fun test(input: Any?): Boolean = this.predicate.invoke(input)
}
