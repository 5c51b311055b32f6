/*
 * One-argument callback whose field routes the item to a section: 0 hands a ListenCashRewardItem
 * to the withdraw section's click handler, 1 asks the earn view model to claim a RewardItem, 2
 * renders a WithdrawStatus into the newcomer withdraw card, and any other value starts or stops
 * the treasure chest countdown from a Boolean. Each branch casts both section and item, so a
 * mismatched pairing throws ClassCastException.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem
import cn.zalvatec.koudai.main.ui.cash.model.RewardItem
import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus

class CashSectionCallback(
    val section: CashSection,
    val field: Int,
) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (field) {
            0 -> {
                (section as ListenCashWithdrawSection).onRewardItemClick(item as ListenCashRewardItem)
            }
            1 -> {
                (section as ListenEarnSection).viewModel.claimReward(item as RewardItem)
            }
            2 -> {
                val status = item as WithdrawStatus?
                val withdrawSection = section as NewComerWithdrawSection
                // A null status changes nothing on screen.
                status?.let { withdrawStatus ->
                    val isNew = withdrawStatus.isNew

                    // The card is shown only for new users, and onVisibilityChanged is invoked
                    // after every non-null status, whether or not the visibility changed.
                    withdrawSection.layoutBinding.container.visibility =
                        if (isNew) View.VISIBLE else View.GONE
                    withdrawSection.onVisibilityChanged?.invoke()
                    // The same test picks all three texts. A non-new user whose mount differs from
                    // "0.50元" gets the limited-time wording built from mount, and every other case
                    // gets the newcomer wording. For example, isNew false with mount "1.00元" takes
                    // the withdraw-amount title and the limited-time tag text.
                    val showState = if (!isNew && withdrawStatus.mount != "0.50元") {
                        TextFormatter.LogMessageBuilder.concat3("提现", withdrawStatus.mount, "到微信")
                    } else {
                        "新人红包提现到微信"
                    }

                    val title = if (!isNew && withdrawStatus.mount != "0.50元") {
                        "限时福利"
                    } else {
                        "新人福利"
                    }

                    val desc = if (!isNew && withdrawStatus.mount != "0.50元") {
                        // Within the limited-time wording, isMoreThanFive puts the amount into
                        // desc; otherwise a fixed daily-withdraw line is used.
                        if (withdrawStatus.isMoreThanFive) TextFormatter.LogMessageBuilder.concat2(
                            "看一个视频可提现",
                            withdrawStatus.mount
                        ) else "新用户专属，每天提现"
                    } else {
                        "新人专属红包提现"
                    }

                    // An empty mount hides both tvAmount and ivRedPacket below.
                    val amount = if (withdrawStatus.mount.isNotEmpty()) withdrawStatus.mount else ""
                    val btnText = withdrawStatus.status

                    val builder = TextFormatter.LogMessageBuilder.builderOf(
                        "showState: ",
                        showState,
                        ", ",
                        amount,
                        ", "
                    )
                    builder.append(title).append(", ").append(desc).append(", ")
                    LogCatUtils.d(builder.append(btnText).toString())
                    withdrawSection.layoutBinding.run {

                        this.tvTitle.text = showState
                        this.tvAmount.run {
                            text = amount
                            visibility = if (amount.isNotEmpty()) View.VISIBLE else View.GONE
                        }
                        this.ivRedPacket.visibility =
                            if (amount.isNotEmpty()) View.VISIBLE else View.GONE
                        this.tvTag.run {
                            // The tag shows for new users or when isMoreThanFive is false; a
                            // non-new user with isMoreThanFive true has it hidden.
                            this.visibility = if (isNew || !withdrawStatus.isMoreThanFive) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                            text = title
                        }
                        this.tvDesc.text = desc
                        this.btnWithdraw.text = btnText
                    }

                }
            }
            else -> {
                val treasureSection = section as TreasureChestSection
                // A null item fails the non-null assertion. True reloads the lucky-bag status,
                // while false cancels the countdown, resets its state and clears the button text.
                if ((item as Boolean?)!!) {
                    treasureSection.loadLuckyBagStatus()
                } else {
                    treasureSection.run {
                        countdownJob?.cancel()
                        countdownJob = null
                        isCountingDown = false
                        countdownDuration = 0L
                        updateButtonText(null)
                    }
                }
            }
        }
    }
}
