/*
 * Chooses between two environments and exposes the base URL that matches. A manual choice,
 * persisted under one key, overrides a default that depends on whether the app is debuggable. init
 * stores the application context and restores the saved choice, and setEnvironment changes the
 * choice and saves it. Both state fields are volatile, so reads on other threads see the latest
 * values.
 */
package cn.veldelor.lib_base.net

import android.content.Context
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil

/**
 * 网络配置管理类
 * 用于管理项目中网络模块用到的反向代理地址等配置
 */
object NetworkConfig {
    
    private const val TAG = "NetworkConfig"
    private const val KEY_ENVIRONMENT = "network_environment"
    
    /**
     * 环境类型
     */
    enum class Environment(val displayName: String) {
        DEV("开发环境"),
        PROD("正式环境")
    }
    
    @Volatile
    private var appContext: Context? = null
    
    /**
     * Null means no manual choice, so currentEnvironment falls back to the build-based default.
     */
    @Volatile
    private var manualEnvironment: Environment? = null
    
    /**
     * 默认环境（根据构建类型自动决定）
     * - Debug 包：默认开发环境
     * - Release 包：强制正式环境，不可切换
     */
    private val defaultEnvironment: Environment
        get() = if (isDebug()) Environment.DEV else Environment.PROD
    
    /**
     * 获取当前环境
     */
    val currentEnvironment: Environment
        get() = manualEnvironment ?: defaultEnvironment
    
    /**
     * 获取当前环境名称
     */
    val currentEnvironmentDisplayName: String
        get() = currentEnvironment.displayName
    
    /**
     * 初始化配置（必须在使用前调用）
     * @param context 应用上下文，用于持久化存储
     */
    fun init(context: Context) {
        // The context is stored before loading because isDebug reads it. Before init, isDebug
        // returns true and the default is DEV.
        appContext = context.applicationContext
        // 从持久化存储中恢复上次保存的环境
        loadPersistedEnvironment()
    }
    
    /**
     * 从持久化存储中加载环境
     */
    private fun loadPersistedEnvironment() {
        try {
            val savedEnv = SharedPreferencesUtil.getString(KEY_ENVIRONMENT, "")
            // An empty result means nothing was saved, and a name that matches no constant leaves
            // the choice null.
            if (savedEnv.isNotEmpty()) {
                manualEnvironment = try {
                    Environment.valueOf(savedEnv)
                } catch (e: IllegalArgumentException) {
                    null
                }
                if (manualEnvironment != null) {
                    LogCatUtils.d(TAG, "loaded persisted env: $manualEnvironment")
                }
            }
        } catch (e: Exception) {
            // 忽略加载失败
        }
    }
    
    /**
     * 获取反向代理基础地址
     * Debug 包可切换开发环境 / 正式环境
     * Release 包强制正式环境
     */
    val BASE_URL: String
        get() = when (currentEnvironment) {
            // The value is computed on each read, so a change made by setEnvironment shows up on
            // the next read.
            Environment.DEV -> "https://www.service.example/"
            Environment.PROD -> "https://service.example/"
        }
    
    /**
     * 判断是否为 Debug 构建
     * 通过检查应用是否可调试来判断（Debug 构建 debuggable=true）
     * 如果未初始化，默认返回 true（开发/测试环境）
     */
    fun isDebug(): Boolean {
        return try {
            // Tests the FLAG_DEBUGGABLE bit of the application flags. A missing context or any
            // exception returns true.
            appContext?.let {
                // Debug 构建的应用 FLAG_DEBUGGABLE 标志位为 true
                (it.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
            } ?: true // 未初始化时默认为 Debug
        } catch (e: Exception) {
            true // 异常情况下默认为 Debug
        }
    }
    
    /**
     * 是否允许切换环境
     * Debug 包返回 true，Release 包返回 false
     */
    val isEnvironmentSwitchable: Boolean get() = isDebug()
    
    /**
     * 设置环境（仅 Debug 包有效）
     * @param environment 目标环境
     */
    fun setEnvironment(environment: Environment) {
        // When the app is not debuggable, the call returns without touching memory or storage.
        if (!isDebug()) {
            return  // Release 包不允许切换
        }
        // Memory is updated before the value is persisted, so currentEnvironment changes even if
        // the write then throws.
        manualEnvironment = environment
        // 持久化存储
        SharedPreferencesUtil.putString(KEY_ENVIRONMENT, environment.name)
        LogCatUtils.d(TAG, "environment set to: $environment")
    }
}
