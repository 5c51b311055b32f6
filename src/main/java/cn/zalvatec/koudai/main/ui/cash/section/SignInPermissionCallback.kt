/*
 * Handles a multi-permission result for the sign-in calendar reminder.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.activity.result.ActivityResultCallback
import cn.veldelor.lib_base.utils.ToastUtils

class SignInPermissionCallback(
    val section: SignInReminderSection,
) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        // Creates the reminder only if every permission was granted, and an empty map counts as
        // granted. Otherwise it clears the pending flag and shows a toast.
        if (result.values.all { it }) section.createCalendarReminder() else {
            section.pendingCalendarSetup = false
            ToastUtils.showShort("需要日历权限才能设置签到提醒")
        }
    }
}
