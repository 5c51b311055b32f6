package cn.veldelor.lib_base.views

/**
 * 密码验证界面模式
 */
enum class PasswordMode {
    /**
     * 首次设置密码
     */
    FIRST_SET,

    /**
     * 确认密码
     */
    CONFIRM_SET,

    /**
     * 验证密码
     */
    VERIFY
}
