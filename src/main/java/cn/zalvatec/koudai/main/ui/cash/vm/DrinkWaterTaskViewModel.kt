/*
 * Drives a drink-water task screen: it fetches the day's cup schedule from CashRepository on an IO
 * thread, turns each configured time window into a WaterCupItem with a status, and publishes the
 * cup list, a loading flag, an error message and a bottom-button state as LiveData. After each
 * successful load, a coroutine re-checks COUNTDOWN and LOCKED cups against the clock once a second
 * and recomputes the button, so the button's countdown text ticks. A claim goes through the
 * repository and then triggers a reload. Starting the countdown loop cancels the previous one
 * first, and the loop is also cancelled when the ViewModel is cleared.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.WaterCupItem
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 喝水任务ViewModel
 * 负责喝水任务的数据加载、杯子状态管理、倒计时逻辑、按钮状态管理
 */
class DrinkWaterTaskViewModel : ViewModel() {
    
    companion object {
        private const val TAG = "DrinkWaterTaskViewModel"
    }
    
    // 数据仓库
    private val cashRepository = CashRepository()
    
    // 杯子状态列表
    private val _waterCupList = MutableLiveData<List<WaterCupItem>>()
    /**
     * Replaced as a whole list: on each load, and by the countdown loop whenever a cup's status
     * changes.
     */
    val waterCupList: LiveData<List<WaterCupItem>> = _waterCupList
    
    // 加载状态
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading
    
    // 错误信息
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    
    // 底部按钮状态
    private val _bottomButtonState = MutableLiveData<BottomButtonState>()
    /**
     * Recomputed on every load and on every countdown tick, so observers receive a new value about
     * once a second while the loop runs.
     */
    val bottomButtonState: LiveData<BottomButtonState> = _bottomButtonState
    
    // 倒计时Job（内部状态）
    private var countdownJob: Job? = null
    
    // 是否正在加载数据，防止重复调用
    private var isLoadingData = false
    
    /**
     * 底部按钮状态数据类
     */
    data class BottomButtonState(
        val type: BottomButtonType,
        val cupNumber: Int? = null,
        val countdownText: String? = null
    )
    
    /**
     * 底部按钮类型枚举
     */
    enum class BottomButtonType {
        /**
         * The button types are chosen in priority order by updateBottomButtonState; DRINK_CUP and
         * COUNTDOWN carry a cupNumber, and only COUNTDOWN carries countdownText.
         */
        DRINK_CUP,      // "喝第X杯" 按钮
        PATCH_CLAIM,    // "补领" 按钮
        COUNTDOWN,      // 倒计时按钮：距离X杯开始
        TOMORROW        // "明日开杯" 按钮
    }
    
    /**
     * 加载喝水任务状态
     */
    fun loadWaterCupData() {
        // 防止重复调用
        if (isLoadingData) {
            // A second call while a load is in flight is dropped rather than queued, so a reload
            // requested at that moment does not happen.
            LogCatUtils.d(TAG, "loadWaterCupData 正在加载中，跳过重复调用")
            return
        }
        
        // Set before launching, not inside the coroutine, so a call made before the coroutine
        // starts is already blocked.
        isLoadingData = true
        viewModelScope.launch {
            _loading.value = true
            _errorMessage.value = null
            try {
                val drinkTaskStatus = withContext(Dispatchers.IO) {
                    // A null result is reported as an error, while a thrown exception goes to the
                    // catch block; in both cases the current list and button stay as they were.
                    cashRepository.getDrinkTaskStatus()
                }
                
                if (drinkTaskStatus != null) {
                    val cupList = convertToWaterCupItems(drinkTaskStatus)
                    _waterCupList.value = cupList
                    updateBottomButtonState(cupList)
                    // Restarts the ticker on every successful load; startCountdownUpdate cancels
                    // the old job, so repeated loads never stack loops.
                    startCountdownUpdate(cupList)
                } else {
                    _errorMessage.value = "获取喝水任务状态失败"
                }
            } catch (e: Exception) {
                LogCatUtils.e(TAG, "加载喝水任务状态失败：${e.message}", e)
                _errorMessage.value = "加载失败：${e.message}"
            } finally {
                _loading.value = false
                // Cleared in finally so that a failed load does not block later calls.
                isLoadingData = false
            }
        }
    }
    
    /**
     * 领取喝水任务
     */
    fun claimDrinkTask(position: Int, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                _loading.value = true
                _errorMessage.value = null
                
                val success = withContext(Dispatchers.IO) {
                    // claimDrinkTask does not pass position to the repository.
                    cashRepository.claimDrinkTask()
                }
                
                if (success) {
                    // 领取成功后，重新加载数据
                    loadWaterCupData()
                    // loadWaterCupData only launches a coroutine and returns, so onResult(true)
                    // fires before the reloaded list arrives.
                    onResult(true)
                } else {
                    _errorMessage.value = "领取失败，请稍后重试"
                    onResult(false)
                }
            } catch (e: Exception) {
                LogCatUtils.e(TAG, "领取喝水任务失败: ${e.message}", e)
                _errorMessage.value = "领取失败: ${e.message}"
                onResult(false)
            } finally {
                _loading.value = false
            }
        }
    }
    
    /**
     * 将 DrinkTaskStatus 转换为 WaterCupItem 列表
     */
    private fun convertToWaterCupItems(drinkTaskStatus: DrinkTaskStatus): List<WaterCupItem> {
        // Cup times come from parseTime on today's date, so each window is compared with the
        // current time of day on the same date.
        val now = Calendar.getInstance()
        // 将当前时间转换为今天的时间（只保留时:分:秒）
        val todayNow = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, now.get(Calendar.MINUTE))
            set(Calendar.SECOND, now.get(Calendar.SECOND))
        }
        val nowTimeMillis = todayNow.timeInMillis
        
        // The cup number comes from the list position, starting at 1, so the server's order
        // decides which cup is "cup 1".
        val cupItems = drinkTaskStatus.configList.mapIndexed { index, config ->
            val cupNumber = index + 1
            // Both times must have at least five characters: "08:00:00" becomes "08:00", and a
            // shorter string throws, which the caller's catch turns into an error message.
            val cupName = "${config.startTime.substring(0, 5)}-${config.endTime.substring(0, 5)}"
            
            // 解析时间字符串为毫秒时间戳（使用今天的日期）
            val startTime = parseTime(config.startTime)
            val endTime = parseTime(config.endTime)
            val startTimeMillis = startTime.timeInMillis
            val endTimeMillis = endTime.timeInMillis
            
            // 确定杯子状态
            val status = when {
                // Precedence matters: a claimed cup stays CLAIMED even when its window is open or
                // over. For example, at 09:30, an unclaimed cup for 08:00–10:00 is PENDING, one
                // for 07:00–08:00 is EXPIRED, and one for 12:00–13:00 is LOCKED.
                config.claimed == true -> WaterCupItem.CupStatus.CLAIMED
                // Both ends of the window are inclusive, so the exact end time still counts as
                // PENDING.
                nowTimeMillis >= startTimeMillis && nowTimeMillis <= endTimeMillis -> WaterCupItem.CupStatus.PENDING
                nowTimeMillis > endTimeMillis -> WaterCupItem.CupStatus.EXPIRED
                else -> WaterCupItem.CupStatus.LOCKED  // 所有未开始的都视为 LOCKED，下面再把最近的一杯设为 COUNTDOWN
            }
            
            // 确定状态文字
            val statusText = when (status) {
                WaterCupItem.CupStatus.PENDING -> "待领取"
                WaterCupItem.CupStatus.EXPIRED -> "看视频补领"
                else -> null
            }
            
            WaterCupItem(
                timeSlot = cupName,
                status = status,
                coinReward = config.mount,
                actionText = statusText,
                cupNumber = cupNumber,
                startTimeMillis = startTime.timeInMillis,
                endTimeMillis = endTime.timeInMillis
            )
        }
        
        // 找到开始时间最小的 LOCKED 杯子
        val minStartTimeCup = cupItems
            .filter { it.status == WaterCupItem.CupStatus.LOCKED && it.startTimeMillis != null }
            .minByOrNull { it.startTimeMillis!! }
        
        // 将开始时间最小的 LOCKED 改为 COUNTDOWN
        return cupItems.map { item ->
            if (item == minStartTimeCup && item.status == WaterCupItem.CupStatus.LOCKED) {
                // Only the earliest LOCKED cup becomes COUNTDOWN, and its text is computed once
                // here; the loop later refreshes only the button's countdown, not this field.
                val countdownText = item.startTimeMillis?.let { startTimeMillis ->
                    val startCalendar = Calendar.getInstance().apply {
                        timeInMillis = startTimeMillis
                    }
                    calculateCountdown(startCalendar, todayNow)
                }
                item.copy(
                    status = WaterCupItem.CupStatus.COUNTDOWN,
                    countdown = countdownText
                )
            } else {
                item
            }
        }
    }
    
    /**
     * 解析时间字符串为Calendar对象
     */
    private fun parseTime(timeStr: String): Calendar {
        // timeStr 格式可能是 "08:00" 或 "08:00:00"
        val parts = timeStr.split(":")
        // Takes the date from the current day and hour, minute and optional second from the
        // string, with milliseconds zeroed. Fewer than two parts or non-numeric text throws.
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, parts[0].toInt())
            set(Calendar.MINUTE, parts[1].toInt())
            set(Calendar.SECOND, if (parts.size > 2) parts[2].toInt() else 0)
            set(Calendar.MILLISECOND, 0)
        }
    }
    
    /**
     * 计算倒计时文本
     */
    private fun calculateCountdownText(startTimeMillis: Long, nowTimeMillis: Long): String {
        // Hours are not wrapped at 24. For example, a difference of 3,725,000 ms gives 1 h, 2 min
        // and 5 s, which prints as "01:02:05".
        val diff = startTimeMillis - nowTimeMillis
        if (diff <= 0) {
            // A start time that has already passed never yields a negative countdown.
            return "00:00:00"
        }
        
        val hours = (diff / (1000 * 60 * 60)).toInt()
        val minutes = ((diff % (1000 * 60 * 60)) / (1000 * 60)).toInt()
        val seconds = ((diff % (1000 * 60)) / 1000).toInt()
        
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }
    
    /**
     * 计算倒计时文本（使用Calendar）
     */
    private fun calculateCountdown(startTime: Calendar, now: Calendar): String {
        return calculateCountdownText(startTime.timeInMillis, now.timeInMillis)
    }
    
    /**
     * 启动倒计时更新
     * 每秒更新一次倒计时文本和状态
     */
    private fun startCountdownUpdate(initialCupList: List<WaterCupItem>) {
        // 如果已有倒计时任务，先取消
        countdownJob?.cancel()
        
        // The first tick waits one second, since the caller has just set the list and the button
        // for the current moment.
        countdownJob = viewModelScope.launch {
            // 首次更新前延迟1秒
            delay(1000)
            
            while (true) {
                // 获取当前列表（每次循环都从 _waterCupList.value 获取最新值）
                val currentCupList = _waterCupList.value ?: initialCupList
                
                // 更新杯子状态
                val updatedCupList = updateWaterCupStatus(currentCupList)
                // Data-class equality means observers are only notified when some cup actually
                // changed status.
                if (updatedCupList != currentCupList) {
                    _waterCupList.value = updatedCupList
                }
                
                // 更新底部按钮状态
                updateBottomButtonState(updatedCupList)
                
                // 等待1秒
                delay(1000)
            }
        }
    }
    
    /**
     * 更新杯子状态列表
     * COUNTDOWN 和 LOCKED 状态的杯子按当前时间变为 PENDING 或 EXPIRED
     */
    private fun updateWaterCupStatus(cupList: List<WaterCupItem>): List<WaterCupItem> {
        // Uses the raw clock rather than the today-based time used during conversion; both refer
        // to the same date until midnight.
        val nowTimeMillis = System.currentTimeMillis()
        
        // 更新状态：检查COUNTDOWN和LOCKED状态是否应该变成其他状态
        val updatedList = cupList.map { item ->
            when (item.status) {
                // Only COUNTDOWN and LOCKED are re-checked, so a PENDING cup keeps PENDING here
                // even after its end time passes.
                WaterCupItem.CupStatus.COUNTDOWN,
                WaterCupItem.CupStatus.LOCKED -> {
                    // 检查是否应该变成 PENDING 或 EXPIRED
                    val startTimeMillis = item.startTimeMillis
                    val endTimeMillis = item.endTimeMillis
                    
                    if (startTimeMillis != null && endTimeMillis != null) {
                        // 当现在时间 >= 开始时间 && 当前时间 <= 结束时间的时候，进入待领取
                        if (nowTimeMillis >= startTimeMillis && nowTimeMillis <= endTimeMillis) {
                            // A cup moving to PENDING keeps any countdown text it already had;
                            // only the status and actionText are replaced.
                            item.copy(
                                status = WaterCupItem.CupStatus.PENDING,
                                actionText = "待领取"
                            )
                        } else if (nowTimeMillis > endTimeMillis) {
                            // 当前时间 > 结束时间，变成 EXPIRED
                            item.copy(
                                status = WaterCupItem.CupStatus.EXPIRED,
                                actionText = "看视频补领"
                            )
                        } else {
                            // 未到开始时间，保持原状态
                            item
                        }
                    } else {
                        // 时间数据缺失，保持原状态
                        item
                    }
                }
                else -> {
                    // 其他状态保持不变
                    item
                }
            }
        }
        
        return updatedList
    }
    
    /**
     * 确保倒计时Job正在运行（如果有今日的COUNTDOWN或LOCKED状态）
     */
    fun ensureCountdownRunning(cupList: List<WaterCupItem>) {
        // Starts the ticker when some unclaimed, not-yet-open cup starts today and no job is
        // active, and stops it when no such cup is left. Cups whose start time lies on another
        // day, for example after midnight, no longer keep it alive.
        val now = System.currentTimeMillis()
        val todayCalendar = Calendar.getInstance().apply {
            timeInMillis = now
        }
        val todayYear = todayCalendar.get(Calendar.YEAR)
        val todayDayOfYear = todayCalendar.get(Calendar.DAY_OF_YEAR)
        
        val hasTodayCountdown = cupList.any { item ->
            (item.status == WaterCupItem.CupStatus.COUNTDOWN || 
             item.status == WaterCupItem.CupStatus.LOCKED) &&
            item.startTimeMillis != null &&
            Calendar.getInstance().apply { timeInMillis = item.startTimeMillis!! }.let {
                it.get(Calendar.YEAR) == todayYear && it.get(Calendar.DAY_OF_YEAR) == todayDayOfYear
            }
        }
        
        // A job that was cancelled or has finished counts as not running, so the loop is restarted
        // with the list passed in.
        if (hasTodayCountdown && (countdownJob == null || !countdownJob!!.isActive)) {
            startCountdownUpdate(cupList)
        } else if (!hasTodayCountdown && countdownJob?.isActive == true) {
            countdownJob?.cancel()
            countdownJob = null
        }
    }
    
    /**
     * 更新底部按钮状态
     * 当 LiveData 更新时会自动通知观察者，无需额外通知机制
     */
    fun updateBottomButtonState(cupList: List<WaterCupItem>) {
        // Order of checks: first a PENDING cup, then any EXPIRED cup, then today's earliest
        // COUNTDOWN or LOCKED cup, and finally TOMORROW.
        val now = System.currentTimeMillis()
        
        // 检查是否有 PENDING 状态的杯子（优先显示可领取的杯子）
        val pendingCup = cupList.find { it.status == WaterCupItem.CupStatus.PENDING }
        // A PENDING cup without a cupNumber is skipped, and the EXPIRED check runs next.
        if (pendingCup != null && pendingCup.cupNumber != null) {
            _bottomButtonState.value = BottomButtonState(
                type = BottomButtonType.DRINK_CUP,
                cupNumber = pendingCup.cupNumber
            )
            return
        }
        
        // 检查是否有 EXPIRED 状态的杯子（补领按钮）
        val expiredCup = cupList.find { it.status == WaterCupItem.CupStatus.EXPIRED }
        // An expired cup outranks the countdown, so one missed cup replaces the timer with the
        // make-up button until it is claimed.
        if (expiredCup != null) {
            _bottomButtonState.value = BottomButtonState(
                type = BottomButtonType.PATCH_CLAIM
            )
            return
        }
        
        // 找到下一个待领取的杯子（今天的下一杯）
        val nextCup = cupList.filter { item ->
            item.status == WaterCupItem.CupStatus.COUNTDOWN || 
            item.status == WaterCupItem.CupStatus.LOCKED
        }.filter { item ->
            // 检查是否是今天
            item.startTimeMillis?.let { startTimeMillis ->
                val todayCalendar = Calendar.getInstance().apply {
                    timeInMillis = now
                }
                val taskCalendar = Calendar.getInstance().apply {
                    timeInMillis = startTimeMillis
                }
                // Same-day test compares year and day of year, so a start time on another date is
                // never chosen as the next cup.
                taskCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR) &&
                taskCalendar.get(Calendar.DAY_OF_YEAR) == todayCalendar.get(Calendar.DAY_OF_YEAR)
            } ?: false
        }.minByOrNull { it.startTimeMillis ?: Long.MAX_VALUE }
        
        // 如果有下一个待领取的杯子，显示倒计时按钮
        if (nextCup != null && nextCup.startTimeMillis != null && nextCup.cupNumber != null) {
            // Example: cup 2 starts at 14:00 and it is now 13:58:30, so the button shows COUNTDOWN
            // for cup 2 with "00:01:30".
            val startTimeMillis = nextCup.startTimeMillis!!
            // 检查是否还没到开始时间
            if (now < startTimeMillis) {
                val countdownText = calculateCountdownText(startTimeMillis, now)
                _bottomButtonState.value = BottomButtonState(
                    type = BottomButtonType.COUNTDOWN,
                    cupNumber = nextCup.cupNumber,
                    countdownText = countdownText
                )
                return
            }
            // 如果已经到开始时间，并且当前时间 <= 结束时间，应该显示喝水按钮
            val endTimeMillis = nextCup.endTimeMillis
            // Covers a cup whose window has opened before the loop has flipped it to PENDING; past
            // its end time, the checks fall through to TOMORROW.
            if (endTimeMillis != null && now <= endTimeMillis) {
                _bottomButtonState.value = BottomButtonState(
                    type = BottomButtonType.DRINK_CUP,
                    cupNumber = nextCup.cupNumber
                )
                return
            }
        }
        
        // 检查是否所有杯子都已领取
        val allCompleted = cupList.all { item ->
            item.status == WaterCupItem.CupStatus.CLAIMED
        }
        // An empty list also passes all(), so it shows TOMORROW as well.
        if (allCompleted) {
            _bottomButtonState.value = BottomButtonState(
                type = BottomButtonType.TOMORROW
            )
            return
        }
        
        // 默认显示明日开杯按钮
        _bottomButtonState.value = BottomButtonState(
            type = BottomButtonType.TOMORROW
        )
    }
    
    /**
     * 清理资源
     */
    override fun onCleared() {
        super.onCleared()
        // Cancels the ticker explicitly when the ViewModel is destroyed, so no delayed tick writes
        // LiveData afterwards.
        countdownJob?.cancel()
    }
}
