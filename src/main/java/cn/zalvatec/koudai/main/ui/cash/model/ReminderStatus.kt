/*
 * Gson-mapped pair: a reminder flag, isReminder, and an integer coin count.
 */
package cn.zalvatec.koudai.main.ui.cash.model

import com.google.gson.annotations.SerializedName

data class ReminderStatus(
    @SerializedName("isReminder")val isReminder:Boolean,
    @SerializedName("coins")val coins:Int
    )
