/*
 * Loads paged coin and cash flow records through MeRepository and exposes them to the UI as
 * LiveData lists of EarningsRecordItem. Each flow keeps its own PaginationState. A load call makes
 * its state the current one, and the single paginationState LiveData publishes whichever state was
 * current at the last update. loadCoinFlow and loadCashFlow fetch one page on the IO dispatcher,
 * replace the list on page 1 and append on later pages. The load-more functions advance the page
 * and then delegate to them, while the loading and error LiveData are shared by both flows.
 */
package cn.zalvatec.koudai.main.ui.earnings.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.PaginationState
import cn.zalvatec.koudai.main.ui.earnings.model.EarningsRecordItem
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.CashFlow
import cn.zalvatec.koudai.main.ui.me.model.CoinFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EarningsRecordListViewModel : ViewModel() {

    private val meRepository = MeRepository()

    // 分页状态管理（paginationStateValue 用于金币流水）
    private val _paginationState = MutableLiveData<PaginationState>()
    /**
     * Emits currentPaginationState, so observers see coin or cash paging depending on which load
     * ran last, never both at once.
     */
    val paginationState: LiveData<PaginationState> = _paginationState
    /**
     * Coin paging state, mutated in place by the load functions, with 50 records requested per
     * page.
     */
    private var paginationStateValue = PaginationState(pageSize = 50)

    // 现金流水分页状态
    private var cashPaginationStateValue = PaginationState(pageSize = 50)
    /**
     * Starts on the coin state, so the value published in init is the coin paging.
     */
    private var currentPaginationState = paginationStateValue

    // 金币流水数据
    private val _coinRecords = MutableLiveData<List<EarningsRecordItem>?>()
    val coinRecords: LiveData<List<EarningsRecordItem>?> = _coinRecords
    
    // 现金流水数据
    private val _cashRecords = MutableLiveData<List<EarningsRecordItem>?>()
    val cashRecords: LiveData<List<EarningsRecordItem>?> = _cashRecords

    // 加载状态
    private val _loading = MutableLiveData<Boolean>()
    /**
     * Shared by both flows and posted false in each load's finally block, whether the fetch
     * succeeded, returned null or threw.
     */
    val loading: LiveData<Boolean> = _loading

    // 错误信息
    private val _errorMessage = MutableLiveData<String?>()
    /**
     * Cleared at the start of each load and set to a failure text when the response is null or an
     * exception is caught.
     */
    val errorMessage: LiveData<String?> = _errorMessage

    init {
        // 初始化分页状态
        _paginationState.value = paginationStateValue
    }

    /**
     * 更新分页状态
     */
    private fun updatePaginationState() {
        _paginationState.postValue(currentPaginationState)
    }

    /**
     * 获取金币流水记录
     * @param refresh 是否刷新（下拉刷新：重置为第一页）
     */
    fun loadCoinFlow(refresh: Boolean = false) {
        // Switching to the coin state before the guard means later updatePaginationState calls
        // publish coin paging, even if this call returns early.
        currentPaginationState = paginationStateValue
        // Prevents a second request while one is in flight; the flag itself is only set once the
        // coroutine runs.
        if (currentPaginationState.isLoading) return
        viewModelScope.launch {
            // 如果是刷新，重置分页状态并立即清空数据
            if (refresh) {
                // A refresh returns to the first page and empties the list at once, so stale rows
                // vanish before the response arrives.
                paginationStateValue.reset()
                _coinRecords.value = emptyList()
                updatePaginationState()
            }
            
            paginationStateValue.isLoading = true
            updatePaginationState()
            _loading.value = true
            _errorMessage.value = null

            try {
                // Read after any reset and after loadMoreCoinFlow has already incremented
                // currentPage, so this is the page actually requested.
                val page = paginationStateValue.currentPage
                val limit = paginationStateValue.pageSize
                
                // 在IO线程中获取数据
                val coinFlow = withContext(Dispatchers.IO) {
                    meRepository.getCoinFlow(page, limit)
                }

                if (coinFlow != null) {
                    // 在主线程中更新UI
                    val newRecords = convertCoinFlowToRecords(coinFlow)
                    // The end is detected only by an empty page. With 50-row pages and 120
                    // records, pages 1 to 3 return 50, 50 and 20 rows, and only a fourth, empty
                    // response gives false.
                    val hasMore = coinFlow.list.isNotEmpty()
                    
                    paginationStateValue.setLoadComplete(hasMore)
                    updatePaginationState()
                    
                    // Page 1 replaces the list. Later pages copy the current list and append to
                    // the copy, so a new List instance is emitted to observers.
                    if (page == 1) {
                        _coinRecords.value = newRecords
                    } else {
                        val currentRecords = _coinRecords.value?.toMutableList() ?: mutableListOf()
                        currentRecords.addAll(newRecords)
                        _coinRecords.value = currentRecords
                    }
                } else {
                    // 加载失败时，如果是第一页，确保数据为空并清除加载状态
                    if (page == 1) {
                        // A failed first page leaves the list empty; a failed later page keeps the
                        // rows already shown.
                        _coinRecords.postValue(emptyList())
                    }
                    paginationStateValue.setLoadComplete(false)
                    updatePaginationState()
                    _errorMessage.postValue("获取金币流水失败")
                }
            } catch (e: Exception) {
                LogCatUtils.e("EarningsRecordListViewModel", "loadCoinFlow error", e)
                // 加载失败时，如果是第一页，确保数据为空并清除加载状态
                if (paginationStateValue.currentPage == 1) {
                    _coinRecords.postValue(emptyList())
                }
                paginationStateValue.setLoadComplete(false)
                updatePaginationState()
                _errorMessage.postValue("加载失败：${e.message}")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    /**
     * 加载更多金币流水记录（上拉加载）
     */
    fun loadMoreCoinFlow() {
        // Ignores the call while a refresh or another load-more is running, or once the last page
        // reported no more data.
        if (paginationStateValue.isLoading || paginationStateValue.isLoadingMore || !paginationStateValue.hasMore) {
            return
        }
        
        // Incrementing before delegating makes loadCoinFlow request the next page; refresh=false
        // keeps the counter from being reset.
        paginationStateValue.currentPage++
        paginationStateValue.isLoadingMore = true
        updatePaginationState()
        
        loadCoinFlow(refresh = false)
    }

    /**
     * 获取现金流水记录
     * @param refresh 是否刷新（下拉刷新：重置为第一页）
     */
    fun loadCashFlow(refresh: Boolean = false) {
        // Cash counterpart of loadCoinFlow, with the same guard, reset, replace-or-append and
        // error paths, but its own paging state.
        currentPaginationState = cashPaginationStateValue
        if (cashPaginationStateValue.isLoading) return
        
        viewModelScope.launch {
            // 如果是刷新，清空数据重新加载
            if (refresh) {
                cashPaginationStateValue.reset()
                _cashRecords.value = emptyList()
                updatePaginationState()
            }
            
            cashPaginationStateValue.isLoading = true
            updatePaginationState()
            _loading.value = true
            _errorMessage.value = null

            try {
                val page = cashPaginationStateValue.currentPage
                val limit = cashPaginationStateValue.pageSize
                
                // 在IO线程中获取数据
                val cashFlow = withContext(Dispatchers.IO) {
                    meRepository.getCashFlow(page, limit)
                }

                if (cashFlow != null) {
                    // 在主线程中更新UI
                    val newRecords = convertCashFlowToRecords(cashFlow)
                    // 使用服务端返回的 pages 字段判断是否还有更多数据
                    val hasMore = page < cashFlow.pages
                    
                    // Unlike coins, the server's page count decides the end: page 2 of 3 gives
                    // hasMore true and page 3 of 3 gives false, so no extra empty request is
                    // needed.
                    cashPaginationStateValue.setLoadComplete(hasMore)
                    updatePaginationState()
                    
                    if (page == 1) {
                        _cashRecords.value = newRecords
                    } else {
                        val currentRecords = _cashRecords.value?.toMutableList() ?: mutableListOf()
                        currentRecords.addAll(newRecords)
                        _cashRecords.value = currentRecords
                    }
                } else {
                    if (page == 1) {
                        _cashRecords.postValue(emptyList())
                    }
                    cashPaginationStateValue.setLoadComplete(false)
                    updatePaginationState()
                    _errorMessage.postValue("获取现金流水失败")
                }
            } catch (e: Exception) {
                LogCatUtils.e("EarningsRecordListViewModel", "loadCashFlow error", e)
                if (cashPaginationStateValue.currentPage == 1) {
                    _cashRecords.postValue(emptyList())
                }
                cashPaginationStateValue.setLoadComplete(false)
                updatePaginationState()
                _errorMessage.postValue("加载失败：${e.message}")
            } finally {
                _loading.postValue(false)
            }
        }
    }

    /**
     * 加载更多现金流水记录（上拉加载）
     */
    fun loadMoreCashFlow() {
        if (cashPaginationStateValue.isLoading || cashPaginationStateValue.isLoadingMore || !cashPaginationStateValue.hasMore) {
            return
        }
        
        // Nothing is published here; loadCashFlow publishes the updated state once its coroutine
        // starts.
        cashPaginationStateValue.currentPage++
        cashPaginationStateValue.isLoadingMore = true
        
        loadCashFlow(refresh = false)
    }

    /**
     * 将 CashFlow 转换为 EarningsRecordItem 列表
     */
    private fun convertCashFlowToRecords(cashFlow: CashFlow): List<EarningsRecordItem> {
        // Maps each server item one to one: scene becomes type, opDate the date, and desc is kept
        // as text and also parsed into the amount.
        return cashFlow.list.map { item ->
            // 从 desc 中解析现金金额：desc 格式可能是 "+100.00" 或 "-100.00" 或 "100.00"
            val amount = parseCashAmountFromDesc(item.desc)
            EarningsRecordItem(
                type = item.scene,
                date = item.opDate,
                desc = item.desc,
                amount = amount,
                recordType = EarningsRecordItem.RecordType.CASH
            )
        }
    }
    
    /**
     * 将 CoinFlow 转换为 EarningsRecordItem 列表
     */
    private fun convertCoinFlowToRecords(coinFlow: CoinFlow): List<EarningsRecordItem> {
        // Same mapping as the cash converter, but amounts are whole coins and the record type is
        // COIN.
        return coinFlow.list.map { item ->
            // 从 desc 中解析金额：desc 格式可能是 "+100" 或 "-100"
            val amount = parseAmountFromDesc(item.desc)
            EarningsRecordItem(
                type = item.scene,
                date = item.opDate,
                desc = item.desc,
                amount = amount,
                recordType = EarningsRecordItem.RecordType.COIN
            )
        }
    }

    /**
     * 从 desc 中解析金额
     * desc 格式示例：
     * - "+100" -> 100
     * - "-100" -> -100
     * - "100" -> 100（默认为收入）
     */
    private fun parseAmountFromDesc(desc: String): Long {
        // Text that is not a number yields 0 through toLongOrNull; the catch only logs and returns
        // 0 for anything unexpected.
        return try {
            val trimmed = desc.trim()
            when {
                // "+100" drops the sign and parses to 100, "-100" parses directly to -100, and
                // "1.5" or "abc" gives 0.
                trimmed.startsWith("+") -> trimmed.substring(1).toLongOrNull() ?: 0L
                trimmed.startsWith("-") -> trimmed.toLongOrNull() ?: 0L
                else -> trimmed.toLongOrNull() ?: 0L
            }
        } catch (e: Exception) {
            LogCatUtils.e("EarningsRecordListViewModel", "parseAmountFromDesc error: $desc", e)
            0L
        }
    }
    
    /**
     * 从现金流水的 desc 中解析现金金额（分）
     * desc 格式："+100.00" 或 "-100.00" 或 "100.00"（元）
     * 去掉符号后解析金额并转换为分
     */
    private fun parseCashAmountFromDesc(desc: String): Long {
        return try {
            val trimmed = desc.trim()
            // 尝试匹配金额模式：-100.00 或 +100.00 或 100.00
            val isNegative = trimmed.startsWith("-")
            val isPositive = trimmed.startsWith("+")
            
            val amountStr = when {
                isNegative -> trimmed.substring(1)
                isPositive -> trimmed.substring(1)
                else -> trimmed
            }
            
            // 尝试解析为 Double（元），然后转换为 Long（分）
            val amountInYuan = amountStr.toDoubleOrNull() ?: 0.0
            // Rounds yuan to the nearest cent instead of truncating the floating-point product:
            // "-100.50" gives 100.5, then 10050 cents, and is returned as -10050.
            val amountInCents = Math.round(amountInYuan * 100)
            
            // 根据符号返回正负值
            if (isNegative) -amountInCents else amountInCents
        } catch (e: Exception) {
            LogCatUtils.e("EarningsRecordListViewModel", "parseCashAmountFromDesc error: $desc", e)
            0L
        }
    }
}
