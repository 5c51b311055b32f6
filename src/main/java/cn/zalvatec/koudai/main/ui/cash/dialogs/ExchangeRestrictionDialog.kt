/*
 * Shows a dialog saying an exchange cannot go through yet, drawing a Config into the title,
 * amount, mode-specific bottom text, a gradient progress bar and a button listener. initView
 * starts a main-thread coroutine that reads the coin count to display and warms reward ads, then
 * draws from config if one is already set. setConfig redraws only once the dialog is added and
 * bound, so config may be set before or after showing. onResume reports one show event, and
 * onDestroyView clears the handler and cancels the coroutine job.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.ScreenUtil
import cn.veldelor.lib_base.utils.TextColorUtil
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.DialogExchangeRestrictionBinding
import cn.zalvatec.koudai.main.ui.ad.ReviewAdCoinHelper
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.ad.RewardAdPreloader
import cn.zalvatec.koudai.main.ui.ad.RoundedProgressDrawable
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import app.dispatch.DispatchRunnable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ExchangeRestrictionDialog : BaseDialogFragment<DialogExchangeRestrictionBinding>() {

    companion object {
        private const val FADE_DURATION = 100L

        /** 翻牌动画每步时长（ms） */
        private const val FLIP_DURATION = 150L

        /** 翻牌次数 */
        private const val FLIP_COUNT = 5
    }

    /**
     * Stays null until setConfig; while null, refreshViews returns at once and onResume reports
     * "insufficient" with no amounts.
     */
    internal var config: Config? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The scope owns its own Job, cancelled in onDestroyView; a cancelled Job stays cancelled, so
     * later launches in this scope do not run.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Starts at 1600 and is overwritten by the coroutine in initView; any exception there puts it
     * back to 1600.
     */
    internal var goldCoinAmount: Int = 1600

    /**
     * 保证曝光埋点只在首次 onResume 时上报一次。
     */
    private var hasTrackedResume = false

    /**
     * 埋点用的结果状态，默认 "insufficient"。
     */
    internal var resultStatus: String = "insufficient"

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogExchangeRestrictionBinding {
        return DialogExchangeRestrictionBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        super.initView()

        scope.launch {
            try {
                goldCoinAmount = ReviewAdCoinHelper.peekDisplayCoin(1600).toInt()
                RewardAdPreloader.warmReviewAll(ContextUtil.requireContext())
                // The button text changes only after both calls above succeed; if either throws,
                // the layout's text stays.
                binding.btnWatchVideos.text = "看视频再得${goldCoinAmount} 金币"
            } catch (e: Exception) {
                // 获取失败时回退到默认金币数
                goldCoinAmount = 1600
            }
        }

        // Without a config, the views keep their layout defaults until setConfig is called.
        if (config != null) refreshViews()
        // post queues the runnable on the main thread, so it runs after initView returns.
        binding.btnWatchVideos.post(
            DispatchRunnable(this, 12)
        )
        binding.ivClose.setOnClickListener(CloseClickListener(this, 0))

    }























    /**
     * Rewrites every view from config each time it runs, so repeated calls from setConfig leave no
     * stale mode state; the progress drawable is rebuilt on every call.
     */
    private fun refreshViews() {
        val cfg = config ?: return

        // 标题区域显示/隐藏
        if (cfg.isShowTitle) {
            binding.ivStarLeft.visibility = View.VISIBLE
            binding.tvTitle.visibility = View.VISIBLE
            binding.ivStarRight.visibility = View.VISIBLE
            binding.ivStarBg.visibility = View.VISIBLE
        } else {
            binding.ivStarLeft.visibility = View.GONE
            binding.tvTitle.visibility = View.GONE
            binding.ivStarRight.visibility = View.GONE
            binding.ivStarBg.visibility = View.GONE
        }

        binding.tvTitle.text = cfg.title
        binding.tvTitleTwo.text = cfg.subtitle
        // 兑换券金额始终显示
        binding.tvAmount.text = MoneyUtils.fenToYuanString(cfg.amount)

        // 根据模式决定底部显示什么内容
        if (cfg.isGoldCoinMode) {
            // 金币模式：显示还需多少金币兑换
            binding.llAmountInGoldCoins.visibility = View.GONE
            binding.tvAddAmount.visibility = View.GONE
            binding.tvCoinExchange.visibility = View.VISIBLE

            // toInt drops any fraction, e.g. 99.9 shows as "99".
            val exchangeAmount = cfg.exchangeAmount.toInt()
            val exchangeAmountText = exchangeAmount.toString()

            // The enlarged form wins over isVideo, which is read only when enlarging is off; with
            // the default 100.0, "100" is drawn red at 32f inside "还需100金币兑换" and the rest at 16f.
            if (cfg.isTheKeywordEnlarged) {
                val color = ContextUtil.requireContext().getColor(R.color.color_FF4444)
                TextColorUtil.highlightAndEnlarge(
                    binding.tvCoinExchange,
                    "还需${exchangeAmountText}金币兑换",
                    arrayOf(exchangeAmountText),
                    color,
                    32f,
                    ContextUtil.requireContext().getColor(R.color.color_333333),
                    16f
                )
            } else {
                if (cfg.isVideo) {
                    // 视频模式：提示再看几个视频即可提现
                    binding.tvCoinExchange.text = "再看${exchangeAmountText}个视频即可提现"
                } else {
                    // 普通金币模式：提示还需金币兑换
                    binding.tvCoinExchange.text = "还需金币兑换"
                }
            }
        } else {
            // 现金模式：显示差额
            binding.llAmountInGoldCoins.visibility = View.VISIBLE
            binding.tvAddAmount.visibility = View.VISIBLE
            binding.tvCoinExchange.visibility = View.GONE

            // In cash mode exchangeAmount is treated as fen, so 150.0 is passed on as 150L.
            binding.tvExchangeAmount.text = MoneyUtils.fenToYuanString(cfg.exchangeAmount.toLong())
        }

        // 进度条
        binding.tvProgressTitle.text = cfg.progressTitle
        // Density turns the 8dp corner radius into pixels, e.g. 8 × 3.0 = 24px.
        val dm = resources.displayMetrics
        val density = dm.density

        // 背景：浅粉色圆角矩形
        val background = GradientDrawable().apply {
            setColor(Color.parseColor("#FFE3E3"))
            cornerRadius = 8f * density
        }

        // 进度：粉色圆角矩形
        val progress = RoundedProgressDrawable(
            startColor = Color.parseColor("#FF9797"),
            endColor = Color.parseColor("#FF4444"),
            cornerRadius = 8f * density
        )

        // These ids let the ProgressBar find the track and the layer it fills according to
        // progress.
        val layerDrawable = LayerDrawable(arrayOf(background, progress)).apply {
            setId(0, android.R.id.background)
            setId(1, android.R.id.progress)
        }

        binding.progressView.progressDrawable = layerDrawable
        // max is set before progress because ProgressBar clamps progress to the current max; a
        // progressCurrent of 150 with max 200 would otherwise be cut to the old max.
        binding.progressView.max = cfg.progressMax
        binding.progressView.progress = cfg.progressCurrent

        if (cfg.progressMax > 0) {
            val progressRatio = cfg.progressCurrent.toFloat() / cfg.progressMax.toFloat()
        }

        // 底部按钮点击
        binding.btnWatchVideos.setOnClickListener(ButtonClickListener(this, cfg))



    }


    /**
     * The flag keeps the show event to the first resume, even when the dialog resumes again after
     * the app returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        // 埋点：首次展示时上报一次
        if (!hasTrackedResume) {
            hasTrackedResume = true
            val cfg = config
            // Only a present config in cash mode counts as "success"; gold-coin mode or no config
            // gives "insufficient".
            val status = if (cfg != null && !cfg.isGoldCoinMode) "success" else "insufficient"
            resultStatus = status
            // With a config, exactly one of the two amounts carries exchangeAmount and the other
            // is null; with no config, both are null.
            val successAmount = if (status == "success" && cfg != null) {
                cfg.exchangeAmount
            } else null
            val insufficientAmount = if (resultStatus == "insufficient" && cfg != null) {
                cfg.exchangeAmount
            } else null
            WithdrawTracker.trackExchangeRestrictionShow(
                status,
                successAmount,
                insufficientAmount
            )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // 移除Handler中的所有Runnable
        handler.removeCallbacksAndMessages(null)
        // 取消协程，防止在View销毁后仍尝试更新UI
        scope.coroutineContext[kotlinx.coroutines.Job]?.cancel()
    }


    override fun onStart() {
        super.onStart()

        dialog?.window?.let { window ->
            val params = window.attributes
            // With CENTER gravity, y is an offset from the center, and a negative value moves the
            // window up; on a 2000px screen, y = -100.
            params.y = -(ScreenUtil.screenHeight * 0.05).toInt()
            window.attributes = params
        }
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    fun setConfig(config: Config) {
        this.config = config
        // Before the dialog exists, the config is only stored, and initView draws it later.
        if (isAdded && dialog != null && binding != null) {
            refreshViews()
        }
    }

    /**
     * exchangeAmount means coins, videos or fen depending on isGoldCoinMode and isVideo. The whole
     * Config is handed to the button listener.
     */
    data class Config(
        val isTheKeywordEnlarged: Boolean = true,
        val isVideo: Boolean = false,
        val isShowTitle: Boolean = true, // 是否显示标题区域
        val title: String = "金币不足 无法兑换",
        val subtitle: String = "请充值后再次尝试",
        // 兑换券金额（分）
        val amount: Long = 0L,
        // 底部显示模式：true=显示"还需金币兑换"，false=显示"还需N元可提现"
        val isGoldCoinMode: Boolean = true,
        // 广告场景
        val scene: RewardAdManager.AdScene = RewardAdManager.AdScene.OTHER,
        // 距离可兑换的差额
        val exchangeAmount: Double = 100.0,
        // 进度条当前值
        val progressCurrent: Int = 0,
        // 进度条最大值
        val progressMax: Int = 100,
        // 进度条标题
        val progressTitle: String = "攒够 20 元马上提现",
        val showProgressLabel: Boolean=true,
        // 下部文字
        val progressText: String = "",
        val buttonText: String = "看视频得金币",
        val onButtonClick: (() -> Unit)? = null
    )
}
