/*
 * Shows a sign-in reminder area on the cash screen, decides which state to display, adds a
 * repeating daily event to the system calendar and claims the reward for doing so. setup() reads
 * the login state, a server status and a local flag, then hides the area, shows a pulsing "去领取"
 * claim button, or shows a "去设置" button that checks calendar permissions. Once both permissions
 * are held, createCalendarReminder finds or creates a calendar, inserts the event and its alert,
 * and stores the local flag. It then claims at once if pendingCalendarSetup was set, or switches
 * to the claim button. pulseAnimator is shared state that is stopped before any restart and in
 * onDestroyView.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.Color
import android.provider.CalendarContract
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchAnotherVideoEarnDialog
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.launch

/**
 * 每日签到提醒设置
 * 引导用户开启签到提醒，设置成功后领取奖励
 *
 * 使用系统日历添加提醒日程
 */
class SignInReminderSection(
    private val fragment: Fragment,
    private val binding: FragmentCashBinding,
    private val cashRepository: CashRepository
) : CashSection {

    /** 提醒区域可见性变化回调 */
    var onVisibilityChanged: (() -> Unit)? = null

    /** 领取奖励金币数 */
    private var rewardCoins = 5000

    /** 日历提醒设置成功后是否直接领取奖励 */
    internal var pendingCalendarSetup = false

    /** 呼吸浮动动画 */
    private var pulseAnimator: AnimatorSet? = null

    /**
     * Registered during construction, because a fragment accepts result registrations only before
     * it is created; the launch happens later in ensureCalendarPermission.
     */
    private val permissionLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions: Map<String, Boolean> ->
        val allGranted = permissions.all { it.value }
        // An empty result map also counts as granted, since all() is true on an empty map.
        if (allGranted) {
            createCalendarReminder()
        } else {
            // Clearing the flag means a later grant from the "去设置" button leads to the claim
            // button instead of an automatic claim.
            pendingCalendarSetup = false
            ToastUtils.showShort("需要日历权限才能添加提醒")
        }
    }

    /**
     * 获取或创建本地日历，返回日历ID
     * 优先使用系统已有主日历，若无则创建本地日历
     */
    private fun getOrCreateCalendarId(): Long {
        // -1 means no calendar; createCalendarReminder treats any negative id as failure.
        val context = fragment.context ?: return -1

        // 1. 尝试查找已有的主日历
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // A primary calendar returns at once, even if other rows come before it.
                val isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.IS_PRIMARY)) == 1
                if (isPrimary) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
                }
            }
            // 无主日历则用第一个可用的
            if (cursor.moveToFirst()) {
                // Reached only when no row is primary; moveToFirst rewinds the cursor that the
                // loop left past its end, so the first listed calendar is used.
                return cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
            }
        }

        // 2. 无可用日历，创建本地日历账户
        val values = android.content.ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, "koudai@local")
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.NAME, "口袋畅听")
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "口袋畅听")
            put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#FF4444"))
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, "koudai@local")
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // The provider accepts a new calendar only from a sync-adapter caller, with the account
        // name and type passed as query parameters that match the values above.
        val calUri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "koudai@local")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        val insertUri = context.contentResolver.insert(calUri, values)
        // The new row id is the last path segment of the returned URI; a null URI or a non-numeric
        // segment yields -1.
        return insertUri?.lastPathSegment?.toLongOrNull() ?: -1
    }

    /**
     * 通过系统日历添加：每日 19:00 签到提醒（重复30天，日程开始时提醒）
     */
    internal fun createCalendarReminder() {
        val context = fragment.context ?: return
        try {
            val calendarId = getOrCreateCalendarId()
            if (calendarId < 0) {
                pendingCalendarSetup = false
                ToastUtils.showShort("未找到可用的日历账户")
                return
            }

            val timeZone = TimeZone.getDefault().id
            // Today at 19:00 local time; if this runs after 19:00, the first occurrence is already
            // earlier today.
            val start = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 19)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Copies start before moving the hour, so end is the same day at 21:00, a two-hour
            // span.
            val end = Calendar.getInstance().apply {
                timeInMillis = start.timeInMillis
                set(Calendar.HOUR_OF_DAY, 21)
                set(Calendar.MINUTE, 0)
            }

            // 插入日历事件
            val eventValues = android.content.ContentValues().apply {
                put(CalendarContract.Events.CALENDAR_ID, calendarId)
                put(CalendarContract.Events.TITLE, "来【口袋畅听】签到领福利")
                put(CalendarContract.Events.DTSTART, start.timeInMillis)
                // For 19:00 to 21:00: 7,200,000 ms / 1000 = 7200, giving "PT7200S".
                put(CalendarContract.Events.DURATION, "PT${(end.timeInMillis - start.timeInMillis) / 1000}S")
                put(CalendarContract.Events.EVENT_TIMEZONE, timeZone)
                // Thirty daily occurrences counted from DTSTART. With an RRULE set, the length of
                // each occurrence is given as DURATION rather than DTEND.
                put(CalendarContract.Events.RRULE, "FREQ=DAILY;COUNT=30")
                // Marks the event as having reminders; the reminder row itself is inserted below
                // once the event id is known.
                put(CalendarContract.Events.HAS_ALARM, 1)
            }
            // If this returns null, no reminder row is added, but the flag is still stored and the
            // flow continues as a success.
            val eventUri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, eventValues)

            // 插入提醒（日程开始时提醒）
            eventUri?.lastPathSegment?.toLongOrNull()?.let { eventId ->
                val reminderValues = android.content.ContentValues().apply {
                    put(CalendarContract.Reminders.EVENT_ID, eventId)
                    // 0 minutes means the alert fires at the event start, 19:00.
                    put(CalendarContract.Reminders.MINUTES, 0)
                    put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                }
                context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues)
            }

            // setup() reads this flag on later visits to show the claim button instead of the
            // setup button.
            SharedPreferencesUtil.putBoolean(KEY_CALENDAR_REMINDER_SET, true)

            // 由 setupCalendarReminder 发起时直接领取，否则切换到"去领取"
            if (pendingCalendarSetup) {
                // Cleared before claiming, so a later permission grant or setup does not claim
                // again on its own.
                pendingCalendarSetup = false
                claimReminderReward()
            } else {
                showClaimButton()
            }
        } catch (e: Exception) {
            // Provider errors such as a missing permission land here; the flag is cleared and no
            // local flag is written.
            pendingCalendarSetup = false
            LogCatUtils.e(TAG, "添加日历提醒失败: ${e.message}", e)
            ToastUtils.showShort("设置失败，请重试")
        }
    }

    /**
     * 检查日历权限
     */
    private fun ensureCalendarPermission() {
        val context = fragment.context ?: return
        // Read is needed to query existing calendars, write to insert the calendar, event and
        // reminder.
        val permissions = arrayOf(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            createCalendarReminder()
        } else {
            // The answer arrives in permissionLauncher's callback, which calls
            // createCalendarReminder only if every permission was granted.
            permissionLauncher.launch(permissions)
        }
    }

    /**
     * 切换到"去领取"按钮状态（日历提醒已设置，等用户点击领取）
     */
    private fun showClaimButton() {
        binding.clSignInReminder.visibility = View.VISIBLE
        binding.btnSignInReminder.text = "去领取"
        // rewardCoins holds the server value from setup(), or 5000 when the status is missing.
        binding.tvSignInReminderDesc.text = "开启成功领取${rewardCoins}金币"

        // 重新开始呼吸浮动动画
        stopPulseAnimation()
        // Scales from 1.0 to 1.08 and back without end; with 800 ms per direction one full pulse
        // takes 1.6 s.
        val scaleX = ObjectAnimator.ofFloat(binding.btnSignInReminder, "scaleX", 1.0f, 1.08f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
        val scaleY = ObjectAnimator.ofFloat(binding.btnSignInReminder, "scaleY", 1.0f, 1.08f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
        pulseAnimator = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 800L
            interpolator = LinearInterpolator()
            start()
        }

        // 直接领取（500ms 内重复点击忽略）
        binding.btnSignInReminder.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTime - it.getLastClickTime()} delayTime = 500")
            // The last click time is updated even for ignored clicks, so rapid taps keep extending
            // the window: taps at 0, 300 and 700 ms claim only at 0, because 700 − 300 = 400 <
            // 500.
            if (currentTime - it.getLastClickTime() >= 500L) {
                WithdrawTracker.track("reserve")
                claimReminderReward()
            }
            it.setLastClickTime(currentTime)
        }

        // 通知外部可见性变化
        onVisibilityChanged?.invoke()
    }

    override fun onDestroyView() {
        // Cancels the endless pulse, which would otherwise keep running on the button after the
        // view is torn down.
        stopPulseAnimation()
    }

    /**
     * Works when nothing is running; resetting the scale to 1 keeps a cancelled pulse from leaving
     * the button enlarged.
     */
    private fun stopPulseAnimation() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        binding.btnSignInReminder.scaleX = 1f
        binding.btnSignInReminder.scaleY = 1f
    }

    /**
     * 申请日历权限并创建日历提醒，成功后直接领取奖励
     */
    fun setupCalendarReminder() {
        // Set before the permission check, so both the direct path and the permission callback end
        // in an immediate claim.
        pendingCalendarSetup = true
        ensureCalendarPermission()
    }

    fun setup() {
        // Logged-out users never see the area, and the status request is skipped.
        if (!UserManager.isLoggedIn()) {
            stopPulseAnimation()
            binding.clSignInReminder.visibility = View.GONE
            onVisibilityChanged?.invoke()
            return
        }

        // 获取后台配置的领取金币数
        fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
            // Runs in the view lifecycle scope; if the fragment has no view lifecycle owner,
            // nothing is launched and the area is left as it is.
            val status = cashRepository.getReminderStatus()
            // A null status also leaves isReminder unset, so the code below treats it as not
            // reminded.
            rewardCoins = status?.coins ?: 5000

            // The server status wins over the local flag: once it reports the reminder as done,
            // the area is hidden.
            if (status?.isReminder == true) {
                // 已设置提醒，隐藏入口
                stopPulseAnimation()
                binding.clSignInReminder.visibility = View.GONE
                onVisibilityChanged?.invoke()
                return@launch
            }

            // 检查本地是否已记录日历提醒设置
            val calendarSet = SharedPreferencesUtil.getBoolean(KEY_CALENDAR_REMINDER_SET, false)
            // The event was written locally but the server has not recorded a claim, so only the
            // claim step remains.
            if (calendarSet) {
                // 已设置日历提醒但未领取 → 显示"去领取"
                showClaimButton()
            } else {
                // Stops any pulse left from an earlier claim state before showing the static setup
                // button.
                stopPulseAnimation()
                binding.clSignInReminder.visibility = View.VISIBLE
                // 未设置日历提醒 → 显示"去设置"，点击后申请日历权限并添加提醒
                binding.btnSignInReminder.text = "去设置"
                binding.tvSignInReminderDesc.text = "开启成功领取${rewardCoins}金币"
                // This path does not set pendingCalendarSetup, so a successful insert shows the
                // claim button instead of claiming right away.
                binding.btnSignInReminder.setOnClickListener {
                    val currentTime = System.currentTimeMillis()
                    LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTime - it.getLastClickTime()} delayTime = 500")
                    if (currentTime - it.getLastClickTime() >= 500L) {
                        WithdrawTracker.track("reserve")
                        ensureCalendarPermission()
                    }
                    it.setLastClickTime(currentTime)
                }
                onVisibilityChanged?.invoke()
            }
        }
    }

    private fun claimReminderReward() {
        // Tied to the view lifecycle, so if the view is gone the claim request is not sent.
        fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
            val ok = cashRepository.claimReminder()
            if (ok) {
                // Stores the claim time in epoch milliseconds under KEY_REMINDER_CLAIMED_DATE.
                SharedPreferencesUtil.putLong(KEY_REMINDER_CLAIMED_DATE, System.currentTimeMillis())
                stopPulseAnimation()
                binding.clSignInReminder.visibility = View.GONE
                onVisibilityChanged?.invoke()
                ToastUtils.showShort("已开启签到提醒")
                val dialog = WatchAnotherVideoEarnDialog.newInstance(RewardAdManager.AdScene.EARNINGS_PAGE)
                dialog.show(fragment.parentFragmentManager, "SignInReminderRewardDialog")
            } else {
                ToastUtils.showShort("领取失败，请重试")
            }
        }
    }

    companion object {
        private const val TAG = "SignInReminderSection"
        /**
         * Boolean written after a successful event insert and read by setup() to choose between
         * the claim and setup buttons.
         */
        const val KEY_CALENDAR_REMINDER_SET = "sign_in_reminder_calendar_set"
        const val KEY_REMINDER_CLAIMED_DATE = "sign_in_reminder_claimed_date"
    }
}
