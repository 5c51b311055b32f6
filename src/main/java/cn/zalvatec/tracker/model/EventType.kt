/*
 * Enumerates four event kinds, each carrying an identical string value.
 */
package cn.zalvatec.tracker.model

enum class EventType(val value: String) {
    PV("PV"),
    CLK("CLK"),
    EXP("EXP"),
    SYS("SYS")
}
