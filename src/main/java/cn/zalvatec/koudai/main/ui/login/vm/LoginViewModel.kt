package cn.zalvatec.koudai.main.ui.login.vm

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.login.api.LoginRepository
import kotlinx.coroutines.launch

/** Exchanges WeChat's auth code for the app's login (`POST /api/auth/callback/wx`) and keeps it in [UserManager]. */
class LoginViewModel(application: Application) : AndroidViewModel(application) {
    private val loginRepository = LoginRepository()

    private val _loginSuccess = MutableLiveData<String>()
    /** The user id of a finished login. */
    val loginSuccess: LiveData<String> = _loginSuccess

    private val _loginError = MutableLiveData<String?>()
    val loginError: LiveData<String?> = _loginError

    @SuppressLint("HardwareIds")
    fun loginWithWeChat(code: String, state: String?) {
        val app = getApplication<Application>()
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        viewModelScope.launch {
            val response = loginRepository.wechatLogin(code, app.packageName, OS_ANDROID, androidId)
            if (response == null) {
                _loginError.value = "登录失败，请重试"
                return@launch
            }
            UserManager.saveLoginInfo(
                response.accessToken,
                UserInfo(response.uid, response.userName, response.avatarUrl, response.avatar, isNewUser = response.isNew)
            )
            _loginSuccess.value = response.uid.toString()
        }
    }

    private companion object {
        const val OS_ANDROID = 1
    }
}
