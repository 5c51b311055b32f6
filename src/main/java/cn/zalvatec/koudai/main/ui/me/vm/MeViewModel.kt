/*
 * A ViewModel for the "me" screen that loads asset balances, converts coins to cash, refreshes
 * user info and downloads an image, publishing each outcome through LiveData. Coin conversion
 * merges the new coin and cash figures with fields from the last asset snapshot, so calling
 * refreshAsset first keeps those fields; otherwise they fall back to defaults. A flag allows only
 * one conversion request at a time. Values in assetData and convertCashResult stay until the clear
 * methods reset them to null.
 */
package cn.zalvatec.koudai.main.ui.me.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.veldelor.lib_base.net.NetworkException
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.earnings.api.EarningsRepository
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.ConvertCashResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MeViewModel : ViewModel() {
    val meRepository = MeRepository()
    val earningsRepository = EarningsRepository()

    // 用于记录 convertCoinToCash() 是否正在执行请求，防止多次点击导致重复请求
    private var isConvertingCoinToCash = false

    private val _assetData = MutableLiveData<AssetInfo?>()
    val assetData: LiveData<AssetInfo?> = _assetData
    private val _convertCashResult = MutableLiveData<ConvertCashResponse?>()
    val convertCashResult: LiveData<ConvertCashResponse?> = _convertCashResult

    // 用户信息刷新结果：成功为 true，异常为 false
    private val _userInfoRefreshed = MutableLiveData<Boolean>()
    val userInfoRefreshed: LiveData<Boolean> = _userInfoRefreshed
    private val _imageDownloadResult = MutableLiveData<Pair<Boolean, ByteArray?>?>()
    val imageDownloadResult: LiveData<Pair<Boolean, ByteArray?>?> = _imageDownloadResult

    fun refreshAsset() {
        viewModelScope.launch {
            // The value is set directly rather than posted because viewModelScope launches on the
            // main thread; a null from getAsset reaches observers as-is.
            val assetInfo = meRepository.getAsset()
            _assetData.value = assetInfo
        }
    }

    fun clearAsset() {
        // Observers receive this null too, so they must treat null as "no asset data".
        _assetData.value = null
    }

    fun clearConvertCashResult() {
        _convertCashResult.value = null
    }

    fun convertCoinToCash() {
        // The flag is checked and set before the coroutine starts and cleared only in finally, so
        // taps during a running request return here, and every exit path, including exceptions,
        // re-enables conversion.
        if (isConvertingCoinToCash) {
            LogCatUtils.d("MeViewModel", "convertCoinToCash 正在请求中，跳过重复调用")
            return
        }
        isConvertingCoinToCash = true
        // 执行转换请求
        viewModelScope.launch{
            try{
                val response = withContext(Dispatchers.IO){
                    meRepository.convertCoinToCash()
                }
                if(response != null){
                    if (response.isSuccess) {
                        // The conversion response supplies only coinBalance and cash; with no
                        // previous snapshot, cashNewComer and cash2 become 0, isWithdrawnToday
                        // false and lastWithdrawTime null.
                        val lastAsset = assetData.value
                        val assetInfo = AssetInfo(
                            coinBalance = response.coinBalance,
                            cash = response.cash,
                            cashNewComer = lastAsset?.cashNewComer ?: 0,
                            lastWithdrawTime = lastAsset?.lastWithdrawTime,
                            isWithdrawnToday = lastAsset?.isWithdrawnToday ?: false,
                            cash2 = lastAsset?.cash2 ?: 0L
                        )
                        _assetData.postValue(assetInfo)
                        LogCatUtils.d("convertCoinToCash", assetInfo, response)
                        _convertCashResult.postValue(response)
                    } else {
                        LogCatUtils.e("MeViewModel", "convertCoinToCash error", response)
                        // A response that is not a success is still posted, so the UI can read its
                        // details; assetData is left unchanged.
                        _convertCashResult.postValue(response)
                    }
                }else{
                    // Null on convertCashResult means no usable response: none returned, or one of
                    // the two exception branches below.
                    _convertCashResult.postValue(null)
                    LogCatUtils.e("MeViewModel", "convertCoinToCash error", response)
                }
            }catch (e:NetworkException){
                _convertCashResult.postValue(null)
                LogCatUtils.e("MeViewModel", "convertCoinToCash error")
            }catch (e:Exception){
                LogCatUtils.e("MeViewModel", "convertCoinToCash error", e)
                _convertCashResult.postValue(null)
            }finally {
                isConvertingCoinToCash = false
            }
        }
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        viewModelScope.launch {
            try {
                val userInfo = withContext(Dispatchers.IO) {
                    earningsRepository.getUserInfo()
                }

                // A null user info or blank displayId still reports true; false is posted only
                // when the call throws.
                if (userInfo != null) {
                    // 保存用户 displayId 到统一管理类
                    if (!userInfo.displayId.isNullOrBlank()) {
                        UserManager.saveDisplayId(userInfo.displayId)
                    }
                }
                _userInfoRefreshed.postValue(true)
            } catch (e: Exception) {
                LogCatUtils.e("MeViewModel", "refreshUserInfo error", e)
                _userInfoRefreshed.postValue(false)
            }
        }
    }

    fun loadingImage(imageUrl: String) {
        viewModelScope.launch {
            try {
                // If downloadFile returns a non-null value that is not a ByteArray, the cast
                // throws and the catch reports (false, null); the Boolean is true exactly when
                // bytes are present.
                val imageBytes = meRepository.downloadFile(imageUrl) as ByteArray?
                _imageDownloadResult.value = Pair(imageBytes!=null, imageBytes)
            } catch (e: Exception) {
                LogCatUtils.e("ImageDownload", "Failed to download image", e)
                _imageDownloadResult.value = Pair(false, null)
            }
        }
    }
}
