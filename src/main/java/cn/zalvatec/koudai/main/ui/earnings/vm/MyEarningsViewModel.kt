/*
 * Drives an earnings screen. Check-in tasks, asset balances and withdrawal status are loaded from
 * repositories on Dispatchers.IO and published through LiveData, while the withdrawal and
 * transfer-cancel calls are suspend functions that return their result to the caller. Failures are
 * logged and become null, false or a flagged WithdrawResult instead of propagating; only the
 * withdraw methods rethrow cancellation. Two boolean flags stop checkIn and convertCoinToCash from
 * overlapping. A successful conversion patches the cached AssetInfo, and a successful check-in
 * triggers a reload of the check-in tasks.
 */
package cn.zalvatec.koudai.main.ui.earnings.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.net.NetworkException
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.TimeUtils
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus
import cn.zalvatec.koudai.main.ui.earnings.api.AccountRiskBlockedException
import cn.zalvatec.koudai.main.ui.earnings.api.EarningsRepository
import cn.zalvatec.koudai.main.ui.earnings.api.WithdrawRequestBlockedException
import cn.zalvatec.koudai.main.ui.login.api.LoginRepository
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyEarningsViewModel : ViewModel() {

    /**
     * Each flag is set before its coroutine launches and cleared in that coroutine's finally
     * block. A second call made while a request is in flight therefore returns at once, with no
     * callback and no LiveData update.
     */
    private var isCheckingIn = false
    private var isConvertingCoinToCash = false

    private val earningsRepository = EarningsRepository()
    internal val meRepository = MeRepository()
    internal val cashRepository = CashRepository()
    private val loginRepository = LoginRepository()

    private val _checkInData = MutableLiveData<NewComerItem?>()
    val checkInData: LiveData<NewComerItem?> = _checkInData

    private val _assetInfo = MutableLiveData<AssetInfo?>()
    val assetInfo: LiveData<AssetInfo?> = _assetInfo

    private val _convertCashResult = MutableLiveData<Long?>()
    /** 兑换成功后的收益变化金额（分） */
    val convertCashResult: LiveData<Long?> = _convertCashResult

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val _withdrawStatus = MutableLiveData<WithdrawStatus?>()
    val withdrawStatus: LiveData<WithdrawStatus?> = _withdrawStatus

    fun loadCheckInData() {
        viewModelScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    cashRepository.checkInTask()
                }
                // On failure null is posted, so observers see the load fail rather than keep stale
                // task data.
                _checkInData.postValue(data)
            } catch (e: Exception) {
                LogCatUtils.e("MyEarningsViewModel", "loadCheckInData error", e)
                _checkInData.postValue(null)
            }
        }
    }

    /**
     * 手动刷新资产信息（挂起等待完成，返回最新数据）
     */
    suspend fun fetchAssetInfoSync(): AssetInfo? {
        // The LiveData update and the return value carry the same object. postValue delivers it
        // later, so callers should use the returned value rather than read assetInfo straight
        // after this returns.
        return try {
            val info = withContext(Dispatchers.IO) {
                meRepository.getAsset()
            }
            _assetInfo.postValue(info)
            info
        } catch (e: Exception) {
            LogCatUtils.e("MyEarningsViewModel", "fetchAssetInfoSync error", e)
            null
        }
    }

    /**
     * Runs in the caller's context with no try, so any exception from the repository reaches the
     * caller.
     */
    suspend fun isNewWithdrawFlowEnabled(): Boolean {
        return earningsRepository.isNewWithdrawFlowEnabled()
    }

    /**
     * 加载资产信息
     */
    fun loadAssetInfo() {
        // The returned value is discarded; observers get the result only through assetInfo.
        viewModelScope.launch {
            fetchAssetInfoSync()
        }
    }

    /**
     * 将金币兑换为收益
     */
    fun convertCoinToCash() {
        if (isConvertingCoinToCash) {
            LogCatUtils.d("MyEarningsViewModel", "convertCoinToCash 正在请求中，跳过重复调用")
            return
        }
        isConvertingCoinToCash = true
        
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    meRepository.convertCoinToCash()
                }
                // Both a null response and a response without isSuccess count as failure, and both
                // post null.
                if (result != null && result.isSuccess) {
                    // The new balances are merged into the last value already set on _assetInfo.
                    // If asset info was never loaded, this is null, the balances stay untouched,
                    // and only the exchanged amount is posted.
                    val current = _assetInfo.value
                    if (current != null) {
                        _assetInfo.postValue(
                            AssetInfo(
                                coinBalance = result.coinBalance,
                                cash = result.cash,
                                cashNewComer = current.cashNewComer,
                                lastWithdrawTime = current.lastWithdrawTime,
                                isWithdrawnToday = current.isWithdrawnToday,
                                withdrawableCash = current.withdrawableCash,
                                percent = current.percent,
                                cash2 = current.cash2,
                            )
                        )
                    }
                    // 通知 UI：兑换成功
                    _convertCashResult.postValue(result.exchangedCents)
                } else {
                    // 失败：返回 null
                    _convertCashResult.postValue(null)
                }
            } catch (e: NetworkException) {
                // 网络异常：不记录日志，仅回调失败
                _convertCashResult.postValue(null)
            } catch (e: Exception) {
                LogCatUtils.e("MyEarningsViewModel", "convertCoinToCash error", e)
                _convertCashResult.postValue(null)
            } finally {
                isConvertingCoinToCash = false
            }
        }
    }

    /**
     * ok is true only when the repository returned a non-null response. Each construction sets at
     * most one of blocked and accountRiskBlocked, one for each of the two blocking exceptions.
     */
    data class WithdrawResult(
        val ok: Boolean,
        val data: WithdrawResponse?,
        val blocked: Boolean = false,
        val accountRiskBlocked: Boolean = false,
    )

    /**
     * 获取提现状态
     */
    fun loadWithdrawStatus() {
        viewModelScope.launch {
            try {
                val status = withContext(Dispatchers.IO) {
                    meRepository.getWithdrawStatus()
                }
                // A failed load posts null, so observers can't tell a failure from an absent
                // status.
                _withdrawStatus.postValue(status)
            } catch (e: Exception) {
                LogCatUtils.e("CashViewModel", "loadWithdrawStatus error", e)
                _withdrawStatus.postValue(null)
            }
        }
    }

    /**
     * 发起提现（根据不同状态调用不同API）
     * @param amount 提现金额
     * @param isNewUser 是否为拉新用户
     * @param isCheckIn 是否为签到转余额
     */
    suspend fun withdraw(
        amount: Double,
        isNewUser: Boolean,
        isCheckIn: Boolean
    ): WithdrawResult {
        // Unlike the LiveData loaders, this calls the repository without switching to
        // Dispatchers.IO, so it runs on the caller's dispatcher.
        return try {
            // isNewUser is checked before isCheckIn, and amount is used only when both are false.
            // For example, isNewUser = true and isCheckIn = true calls withdrawForNew and ignores
            // amount.
            val withdrawResponse = when {
                isNewUser -> earningsRepository.withdrawForNew()
                isCheckIn -> earningsRepository.withdrawCheckIn()
                else -> earningsRepository.withdraw(amount)
            }
            WithdrawResult(ok = withdrawResponse != null, data = withdrawResponse)
        } catch (e: CancellationException) {
            throw e
        } catch (_: AccountRiskBlockedException) {
            WithdrawResult(ok = false, data = null, accountRiskBlocked = true)
        } catch (_: WithdrawRequestBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = true)
        } catch (e: Exception) {
            LogCatUtils.e("MyEarningsViewModel", "withdraw error", e)
            WithdrawResult(ok = false, data = null)
        }
    }

    /**
     * 听力收益立即提现
     */
    suspend fun withdrawListenCash(): WithdrawResult {
        return try {
            // Same result mapping as withdraw, but with a single repository call and no amount.
            val withdrawResponse = earningsRepository.withdrawListenCash()
            WithdrawResult(ok = withdrawResponse != null, data = withdrawResponse)
        } catch (e: CancellationException) {
            throw e
        } catch (_: AccountRiskBlockedException) {
            WithdrawResult(ok = false, data = null, accountRiskBlocked = true)
        } catch (_: WithdrawRequestBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = true)
        } catch (e: Exception) {
            LogCatUtils.e("MyEarningsViewModel", "withdrawListenCash error", e)
            WithdrawResult(ok = false, data = null)
        }
    }

    /**
     * 次日提现
     */
    suspend fun withdrawTomorrow(): WithdrawResult {
        return try {
            // Same result mapping as withdraw, but with a single repository call and no amount.
            val withdrawResponse = earningsRepository.withdrawTomorrow()
            WithdrawResult(ok = withdrawResponse != null, data = withdrawResponse)
        } catch (e: CancellationException) {
            throw e
        } catch (_: AccountRiskBlockedException) {
            WithdrawResult(ok = false, data = null, accountRiskBlocked = true)
        } catch (_: WithdrawRequestBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = true)
        } catch (e: Exception) {
            LogCatUtils.e("MyEarningsViewModel", "withdrawTomorrow error", e)
            WithdrawResult(ok = false, data = null)
        }
    }

    /**
     * 检查今日是否已签到（基于任务列表）
     */
    fun isTodayCheckedIn(checkInTaskList: List<CheckInTask>?): Boolean {
        // Returns true only if some task is dated today and has status "CHECKED_IN". For example,
        // [yesterday CHECKED_IN, today PENDING] gives false, because the matching date has the
        // wrong status.
        if (checkInTaskList.isNullOrEmpty()) return false
        return checkInTaskList.any { day ->
            val dateStr = day.checkInDate
            val status = day.status

            // 空值优先检查，避免无效处理
            if (dateStr.isNullOrBlank()) return@any false

            // A date that TimeUtils cannot compare throws here; that task is treated as not
            // today's and does not stop the scan.
            try {
                // 基于日期字符串和当前日期进行比较
                val comparator = TimeUtils.compareWithCurrentDate(dateStr)

                if (comparator != TimeUtils.TimeComparisonResult.EQUAL){
                    return@any false
                }
                return@any status == "CHECKED_IN"
            } catch (e: Exception) {
                // 日期比较失败时视为该任务不是今日签到
                return@any false
            }
        }
    }

    /**
     * 计算 checkInTaskList 里已签到任务的数量
     */
    fun countCheckedInTasks(checkInTaskList: List<CheckInTask>?): Int {
        // Counts every CHECKED_IN task whatever its date; a null list gives 0.
        return checkInTaskList?.count { task ->
            task.status == "CHECKED_IN"
        } ?: 0
    }

    /**
     * 是否所有任务日都已签到
     */
    fun areAllTasksCheckedIn(checkInTaskList: List<CheckInTask>?): Boolean {
        // Without the isNotEmpty check, all would return true for an empty list; null and empty
        // lists therefore return false.
        return checkInTaskList?.isNotEmpty() == true && checkInTaskList.all { task ->
            task.status == "CHECKED_IN"
        }
    }

    /**
     * 以 checkInTaskList 最后一个任务的 checkInDate 为基准，计算距今天还有几天
     */
    fun calculateDaysRemainingInCheckInPeriod(checkInTaskList: List<CheckInTask>?): Int {
        // Only the last task's date is used. A null list, an empty list or a null date falls back
        // to an empty string, and the result then depends on TimeUtils.daysAfterToday.
        return TimeUtils.daysAfterToday(checkInTaskList?.lastOrNull()?.checkInDate?:"")
    }

    /**
     * 取消收益转账
     * @param outBillNo 提现记录的交易单号
     * @return 是否取消成功
     */
    suspend fun cancelTransfer(outBillNo: String): Boolean {
        return try {
            // Any exception from the repository is logged and reported as false, the same as a
            // refused cancellation.
            meRepository.cancelTransfer(outBillNo)
        } catch (e: Exception) {
            LogCatUtils.e("MyEarningsViewModel", "Failed to cancel transfer: ${e.message}", e)
            false
        }
    }

    /**
     * onResult is called once for each accepted call, with true only when the repository reported
     * success. A call skipped because a check-in is already running never gets a callback.
     */
    fun checkIn(onResult: (Boolean) -> Unit) {
        if (isCheckingIn) {
            LogCatUtils.d("MyEarningsViewModel", "checkIn 正在请求中，跳过重复调用")
            return
        }
        isCheckingIn = true
        viewModelScope.launch {
            var success = false
            try {
                // success stays false if the repository throws, so an exception and a false return
                // look the same to the callback.
                success = withContext(Dispatchers.IO) {
                    cashRepository.checkIn()
                }
            } catch (e: Exception) {
                LogCatUtils.e("MyEarningsViewModel", "checkIn error", e)
            } finally {
                // The flag is cleared before the refresh and the callback, so a new check-in can
                // be started from inside onResult.
                isCheckingIn = false
            }
            
            if (success) {
                // loadCheckInData launches its own coroutine, so onResult usually runs before the
                // refreshed tasks reach checkInData.
                loadCheckInData()
            }
            onResult(success)
        }
    }
}
