/*
 * Keeps login state in preferences, with an in-memory copy of the user. The token decides whether
 * someone is logged in, and the user is read from JSON once and cached. saveLoginInfo and logout
 * update storage, the cache, the LiveData and the tracker bridge in a fixed order.
 */
package cn.veldelor.lib_base.utils

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.veldelor.lib_base.net.NetworkRequest
import com.google.gson.Gson

/**
 * The logged-in user: the token and the [UserInfo] kept in [SharedPreferencesUtil]. Logged in
 * means a token is stored; the property [isLoggedIn] is the same state to observe.
 */
object UserManager {
    private const val KEY_TOKEN = "user_token"
    private const val KEY_USER_INFO = "user_info"
    private val gson = Gson()

    @Volatile
    private var cachedInfo: UserInfo? = null
    private var onLogoutCallback: Runnable? = null
    /**
     * Seeded lazily with the stored state on first access, then kept in step by setLoginState.
     */
    private val loginState by lazy { MutableLiveData(isLoggedIn()) }

    /**
     * Renamed on the JVM because this property's getter would compile to isLoggedIn(), clashing
     * with the Boolean function below.
     */
    @get:JvmName("getLoginState")
    val isLoggedIn: LiveData<Boolean>
        get() = loginState

    fun isLoggedIn(): Boolean = getToken().isNotEmpty()

    fun isUserLoggedIn(): Boolean = isLoggedIn()

    fun isLoggedIn_2(): Boolean = isLoggedIn()

    fun getToken(): String = SharedPreferencesUtil.getString(KEY_TOKEN)

    /**
     * The cache is filled on the first read and on save, and cleared on logout. An empty stored
     * string gives null.
     */
    private fun info(): UserInfo? = cachedInfo ?: SharedPreferencesUtil.getString(KEY_USER_INFO)
        .takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, UserInfo::class.java) }?.also { cachedInfo = it }

    /** 0 when nobody is logged in. */
    fun getUserId(): Long = info()?.userId ?: 0L

    /**
     * Renamed on the JVM because the getter would clash with the getUserId() function.
     */
    @get:JvmName("userId")
    val userId: Long
        get() = getUserId()

    /** The user id as text; "" when nobody is logged in. */
    fun getUserIdString(): String = getUserId().takeIf { it > 0L }?.toString() ?: ""

    fun getUserName(): String = info()?.userName.orEmpty()

    fun getAvatarUrl(): String = info()?.avatarUrl.orEmpty()

    fun getAvatar(): String = info()?.avatar.orEmpty()

    fun getDisplayId(): String = info()?.displayId.orEmpty()

    fun saveDisplayId(displayId: String) {
        // Does nothing when no user is stored.
        info()?.let { saveInfo(it.copy(displayId = displayId)) }
    }

    /** Keeps a new login (the token and user from the login answer) and tells the observers. */
    fun saveLoginInfo(token: String, userInfo: UserInfo) {
        SharedPreferencesUtil.putString(KEY_TOKEN, token)
        saveInfo(userInfo)
        NetworkRequest.resetLoginExpiredFlag()
        setLoginState(true)
        TrackerUserBridge.onUserIdChanged?.invoke(getUserIdString())
    }

    private fun saveInfo(userInfo: UserInfo) {
        SharedPreferencesUtil.putString(KEY_USER_INFO, gson.toJson(userInfo))
        cachedInfo = userInfo
    }

    fun setOnLogoutCallback(callback: Runnable?) {
        onLogoutCallback = callback
    }

    /** Forgets the user, tells the observers, then runs the callback set by [setOnLogoutCallback]. */
    fun logout() {
        // Storage and cache are cleared before anyone is told, so observers and the callback
        // already read the logged-out state.
        SharedPreferencesUtil.remove(KEY_TOKEN, KEY_USER_INFO)
        cachedInfo = null
        setLoginState(false)
        TrackerUserBridge.onUserIdChanged?.invoke(null)
        onLogoutCallback?.run()
    }

    private fun setLoginState(loggedIn: Boolean) {
        // setValue works only on the main thread, so other threads post the change, and observers
        // see it slightly later.
        if (Looper.myLooper() == Looper.getMainLooper()) loginState.value = loggedIn else loginState.postValue(loggedIn)
    }
}
