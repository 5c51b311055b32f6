/*
 * Fetches the user's asset info from MeRepository on the IO dispatcher within viewModelScope and
 * exposes it through read-only LiveData, publishing null when the fetch throws.
 */
package cn.zalvatec.koudai.main.ui.earnings.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.me.api.MeRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EarningsRecordViewModel : ViewModel() {

    private val meRepository = MeRepository()
    private val _assetInfo = MutableLiveData<AssetInfo?>()
    val assetInfo: LiveData<AssetInfo?> = _assetInfo

    /**
     * 加载用户资产信息
     */
    fun loadAssetInfo() {
        viewModelScope.launch {
            try {
                // The repository call runs on the IO dispatcher so the main thread is not blocked.
                val res = withContext(Dispatchers.IO) {
                    meRepository.getAsset()
                }
                _assetInfo.postValue(res)
            } catch (e: Exception) {
                LogCatUtils.e("EarningsRecordViewModel", "loadAssetInfo error", e)
                // Any Exception makes observers receive null, so a failed load looks the same as
                // having no asset data.
                _assetInfo.postValue(null)
            }
        }
    }
}
