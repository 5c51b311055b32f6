/*
 * Holds one event record: type, timestamp in milliseconds and network are required, while every
 * other field is nullable and defaults to null.
 */
package cn.zalvatec.tracker.model

data class RawEvent(
    val eventType: EventType,
    val pid: String? = null,
    val eid: String? = null,
    val params: Map<String, Any?>? = null,
    val sysCategory: String? = null,
    val sysAction: String? = null,
    val sysStatus: String? = null,
    val timestampMs: Long,
    val network: String
)
