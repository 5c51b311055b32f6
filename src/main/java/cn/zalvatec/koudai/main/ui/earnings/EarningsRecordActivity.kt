/*
 * Shows an earnings screen with a top bar, three asset amounts and one record list. start() clamps
 * the requested tab into the intent, and setupFragment() reads it back to pick coin or cash
 * records. The view model's asset info is loaded, and each emitted value is rendered into the
 * amount views. A page view is tracked on the first resume of each instance.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import android.view.Gravity

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.ActivityEarningsRecordBinding
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.dialogs.CustomDialog
import cn.zalvatec.koudai.main.ui.earnings.fragment.EarningsRecordListFragment
import cn.zalvatec.koudai.main.ui.earnings.model.EarningsRecordItem
import cn.zalvatec.koudai.main.ui.earnings.vm.EarningsRecordViewModel
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

class EarningsRecordActivity : BaseActivity<ActivityEarningsRecordBinding, EarningsRecordViewModel>() {

    companion object {
        private const val FRAGMENT_TAG_CASH = "fragment_cash_record"

        private const val EXTRA_INITIAL_TAB = "extra_initial_tab"

        const val TAB_COIN = 0
        const val TAB_CASH = 1

        @JvmStatic
        fun start(context: Context, initialTab: Int = TAB_CASH) {
            val intent = Intent(context, EarningsRecordActivity::class.java).apply {
                // Out-of-range tabs are clamped, so 5 becomes TAB_CASH and -1 becomes TAB_COIN
                // before being stored.
                putExtra(EXTRA_INITIAL_TAB, initialTab.coerceIn(TAB_COIN, TAB_CASH))
            }
            context.startActivity(intent)
        }

        /**
         * Kept in the companion as an extension so it can reach binding. It pads clTopBar's top by
         * the status bar inset, passes the insets on unchanged, then asks the root for a fresh
         * inset pass.
         */
        private fun EarningsRecordActivity.applySystemBarPadding() {
            ViewCompat.setOnApplyWindowInsetsListener(binding.clTopBar) { view, insets ->
                val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                view.updatePadding(top = statusBarHeight)

                insets
            }

            ViewCompat.requestApplyInsets(binding.root)
        }

        /**
         * Missing info or fields show as zero. Withdrawn is total minus current cash, floored at
         * zero: total 1500 and cash 300 give 1200, while cash 1600 against total 1500 gives 0.
         */
        private fun updateAssetAmounts(activity: EarningsRecordActivity, info: AssetInfo?) {
            val cash = info?.cash ?: 0L
            val cashTotal = info?.cashTotal?.toLong() ?: 0L
            val cashWithdrawn = (cashTotal - cash).coerceAtLeast(0L)

            activity.binding.tvCashAmount.text = MoneyUtils.fenToYuanString(cash)
            activity.binding.tvCashTotal.text = MoneyUtils.fenToYuanString(cashTotal)
            activity.binding.tvCashWithdrawn.text = MoneyUtils.fenToYuanString(cashWithdrawn)
        }
    }

    override fun getViewBinding(): ActivityEarningsRecordBinding {
        return ActivityEarningsRecordBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): EarningsRecordViewModel {
        return EarningsRecordViewModel()
    }

    /**
     * Returning false leaves status-bar spacing to the inset listener on clTopBar that
     * applySystemBarPadding sets up.
     */
    override fun shouldApplySystemBarsPadding(): Boolean = false

    override fun initView() {
        super.initView()

        setStatusBarTextColor(false)

        setupSystemBarPadding()
        setupTopBar()

        setupFragment()
    }

    override fun initObserver() {
        super.initObserver()

        loadAssetInfo()
    }

    /**
     * A plain field that is not saved in instance state, so the record page view fires once per
     * activity instance, including again after a recreation.
     */
    private var hasReportedRecordPv = false

    override fun onResume() {
        super.onResume()
        if (!hasReportedRecordPv) {
            hasReportedRecordPv = true
            WithdrawTracker.pv("record")
        }
    }

    private fun setupTopBar() {
        binding.ivBack.singleClick(500L) {
            finish()
        }

        binding.tvRule.singleClick(500L) {
            WithdrawTracker.ruleButtonClick()

            val dialog = CustomDialog()
            dialog.apply {
                setTitle("提现规则")
                setMessage(
                    "1.金币换现金的汇率受到每日营收的影响，会有浮动；\n" +
                            "2.在满足提现条件的情况下，一般72小时内能到账；"
                )
                setRight("我知道了")
                // Both buttons report a close reason, but only the confirm button dismisses here;
                // the close listener just tracks.
                setOnRightListener {
                    WithdrawTracker.ruleClose("confirm")
                    this.dismiss()
                }
                setOnCloseListener { WithdrawTracker.ruleClose("x") }

                setGravityMessage(Gravity.START)
                setContentBold(false)
                setContentLineSpacingMultiplier(1.5f)
                setContentMarginHorizontal(32)
                setContentTopMargin(32)
                setButtonTopMargin(24)
                setDialogMarginHorizontal(36)
                setButtonHeight(54)
                setButtonTextSize(20f)

                showCloseButton()
            }
            dialog.show(supportFragmentManager, "withdrawal_rule")
            WithdrawTracker.rulePopupExposure()
        }
    }

    /**
     * A missing extra defaults to TAB_CASH. Only an explicit TAB_COIN selects coin records, and
     * the same tag is used for both record types.
     */
    private fun setupFragment() {
        // 装“现金”记录的容器（入口要求金币标签时装金币记录）
        val fragment = EarningsRecordListFragment.newInstance(
            recordType = if (intent.getIntExtra(EXTRA_INITIAL_TAB, TAB_CASH) == TAB_COIN) EarningsRecordItem.RecordType.COIN
            else EarningsRecordItem.RecordType.CASH
        )

        // replace swaps out any list already in the container, and the synchronous commit attaches
        // the fragment before initView returns, even after state is saved.
        supportFragmentManager.beginTransaction()
            .replace(binding.recordContainer.id, fragment, FRAGMENT_TAG_CASH)
            .commitNowAllowingStateLoss()
    }

    private fun setupSystemBarPadding() {
        binding.root.post {
            applySystemBarPadding()
        }
    }

    private fun loadAssetInfo() {
        viewModel.loadAssetInfo()

        // The observer is tied to this activity's lifecycle, and each emitted value, including
        // null, is rendered through updateAssetAmounts.
        viewModel.assetInfo.observe(this) { info ->
            updateAssetAmounts(this, info)
        }
    }
}
