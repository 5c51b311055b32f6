/*
 * On a null or blank user id, clears the tracker user, the cached credential and the pending
 * refresh job; otherwise sets the id on the tracker. Both paths reset refreshing, then force a
 * credential refresh.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

class UserIdChangeHandler(
    private val provider: StsCredentialProvider
) : (kotlin.String?) -> kotlin.Unit {
    override fun invoke(p1: kotlin.String?) {
        if (p1.isNullOrBlank()) {
            // Logged out: drop the cached credential and any pending refresh before starting over
            Tracker.clearUserId()
            provider.cachedCredential = null
            provider.refreshing.set(false)
            provider.refreshJob?.cancel()
            provider.refreshJob = null
            provider.refreshing.set(false)
            provider.scheduleRefresh(force = true)
        } else {
            Tracker.setUserId(p1)
            provider.refreshing.set(false)
            provider.scheduleRefresh(force = true)
        }
    }
}
