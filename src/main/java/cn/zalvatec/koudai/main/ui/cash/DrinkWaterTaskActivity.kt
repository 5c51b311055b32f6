/*
 * Screen for the drink-water task. The view model loads the cup data into a four-column grid and
 * works out a bottom-button state, whose type sets both the button label and what a tap does.
 * Tapping a pending cup claims it through the view model. An expired cup, or the patch-claim
 * button, launches a rewarded video instead. When RewardAdManager's result flow reports a
 * successful reward for this scene, the cup data is reloaded. initData starts the first load, and
 * the observers set up in initObserver keep the grid and button in step with every later load.
 */
package cn.zalvatec.koudai.main.ui.cash

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.ActivityDrinkWaterTaskBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.adapter.WaterCupAdapter
import cn.zalvatec.koudai.main.ui.cash.model.WaterCupItem
import cn.zalvatec.koudai.main.ui.cash.vm.DrinkWaterTaskViewModel
import cn.zalvatec.koudai.main.ui.cash.vm.DrinkWaterTaskViewModel.BottomButtonType
import kotlinx.coroutines.launch

/**
 * 喝水任务页：八杯水的打卡状态，按钮随时段变化（喝第 X 杯 / 看视频补领 / 倒计时 / 明日开杯）。
 */
class DrinkWaterTaskActivity : BaseActivity<ActivityDrinkWaterTaskBinding, DrinkWaterTaskViewModel>() {

    private val adapter = WaterCupAdapter()

    override fun getViewBinding() = ActivityDrinkWaterTaskBinding.inflate(layoutInflater)

    override fun createViewModel() = DrinkWaterTaskViewModel()

    override fun initView() {
        binding.ivBack.singleClick(500L) { finish() }
        // The grid fills row by row in adapter order, so a cup's grid slot is its list index.
        // claim() relies on this, because it passes that index to the view model and reads the
        // coin amount from the same adapter row.
        binding.rvWaterCups.layoutManager = GridLayoutManager(this, 4)
        binding.rvWaterCups.adapter = adapter
        adapter.onItemClick = { item, position -> onCupClick(item, position) }
        binding.btnDrinkFirst.singleClick(500L) { onBottomClick() }
    }

    override fun initData() = viewModel.loadWaterCupData()

    override fun initObserver() {
        viewModel.waterCupList.observe(this) { adapter.setList(it) }
        viewModel.errorMessage.observe(this) { it?.let(ToastUtils::showShort) }
        viewModel.bottomButtonState.observe(this) { state ->
            binding.btnDrinkFirst.text = when (state.type) {
                BottomButtonType.DRINK_CUP -> "喝第${state.cupNumber}杯"
                BottomButtonType.PATCH_CLAIM -> "看视频补领"
                BottomButtonType.COUNTDOWN -> "距离第${state.cupNumber}杯开始 ${state.countdownText}"
                BottomButtonType.TOMORROW -> "明日开杯"
            }
        }
        // 补领看完视频后刷新杯子状态
        lifecycleScope.launch {
            // Collects for as long as lifecycleScope lives. Results for other scenes and failed
            // rewards are ignored, so only a completed patch video for this task triggers a
            // reload.
            RewardAdManager.rewardResultFlow.collect { result ->
                if (result.scene == RewardAdManager.AdScene.DRINK_WATER_TASK && result.success) viewModel.loadWaterCupData()
            }
        }
    }

    private fun onCupClick(item: WaterCupItem, position: Int) {
        when (item.status) {
            WaterCupItem.CupStatus.PENDING -> claim(position)
            WaterCupItem.CupStatus.EXPIRED -> watchToPatch()
            WaterCupItem.CupStatus.CLAIMED -> ToastUtils.showShort("这杯已经喝过了")
            else -> ToastUtils.showShort("还没到喝水时间")
        }
    }

    private fun onBottomClick() {
        // Until the first state arrives there is no value, and a tap does nothing.
        val state = viewModel.bottomButtonState.value ?: return
        when (state.type) {
            BottomButtonType.DRINK_CUP -> claim(adapter.data.indexOfFirst { it.status == WaterCupItem.CupStatus.PENDING })
            BottomButtonType.PATCH_CLAIM -> watchToPatch()
            BottomButtonType.COUNTDOWN -> ToastUtils.showShort("还没到喝水时间")
            BottomButtonType.TOMORROW -> ToastUtils.showShort("今日喝水已完成，明日再来")
        }
    }

    private fun claim(position: Int) {
        // The coin amount is read from the adapter row when the callback runs. getOrNull turns an
        // out-of-range position into an empty amount instead of throwing.
        viewModel.claimDrinkTask(position) { success ->
            if (success) ToastUtils.showShortGoldCoin(adapter.data.getOrNull(position)?.coinReward?.toString().orEmpty())
        }
    }

    private fun watchToPatch() {
        RewardAdManager.launch(this, AdSlotKey.DRINK_WATER_PATCH.adKey, RewardAdManager.AdScene.DRINK_WATER_TASK)
    }
}
