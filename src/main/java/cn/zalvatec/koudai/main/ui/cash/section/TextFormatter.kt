/*
 * Joins strings for logs and display texts. For example, builderOf("a", "b") holds "ab", and
 * builderOf() is empty.
 */
package cn.zalvatec.koudai.main.ui.cash.section

/** 日志/文案拼接 */
object TextFormatter {
    object LogMessageBuilder {
        fun concat2(first: String, second: String): String = first + second

        fun concat3(first: String, second: String, third: String): String = first + second + third

        fun builderOf(vararg parts: String): StringBuilder = StringBuilder().apply { parts.forEach(::append) }
    }
}
