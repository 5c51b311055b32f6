/*
 * Single process-wide publish/subscribe hub: post hands each event synchronously, on the caller's
 * thread, to every registered lambda in registration order.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import java.util.concurrent.CopyOnWriteArrayList

/**
 * App-wide events: the pages post, the main screen subscribes (e.g. to switch tabs).
 */
class EventBus private constructor() {
    /**
     * Copy-on-write, so post walks a snapshot and (un)registering during delivery is allowed;
     * removal matches by equality, so pass the same lambda instance.
     */
    private val subscribers = CopyOnWriteArrayList<(Any) -> Unit>()

    fun register(subscriber: (Any) -> Unit) {
        subscribers += subscriber
    }

    fun unregister(subscriber: (Any) -> Unit) {
        subscribers -= subscriber
    }

    fun post(event: Any) = subscribers.forEach { it(event) }

    companion object {
        private val instance = EventBus()

        fun default(): EventBus = instance
    }
}

/** Asks the main screen to show [tab]. */
data class NavigateMainEvent(val tab: MainTab)

enum class MainTab { HOME }
