/*
 * Gives each new thread the same fixed name and daemon flag, one thread per runnable.
 */
package app.adapters

import java.util.concurrent.ThreadFactory

class NamedThreadFactory(
    val threadName: String,
    val daemon: Boolean
) : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread {
        val result = Thread(runnable, threadName)
        result.isDaemon = daemon
        return result
    }
}
