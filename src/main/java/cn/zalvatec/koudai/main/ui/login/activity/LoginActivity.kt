/*
 * Runs a WeChat sign-in screen: the user must tick an agreement checkbox, or accept the same terms
 * in a popup dialog, before startWeChatLogin throttles the attempt, checks that WeChat is
 * installed and starts authorization on an IO coroutine. The result comes back through a callback
 * registered with WeChatLoginCallbackManager in onResume and cleared in onDestroy. A success code
 * goes to the ViewModel, whose loginSuccess and loginError LiveData are observed in initObserver.
 * Those observers report elapsed time to LoginTracker, show a toast and, on success, open
 * MainActivity. loginStartTime ties the start of an attempt to those later result events.
 */
package cn.zalvatec.koudai.main.ui.login.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.AgreementLinkConfig
import cn.veldelor.lib_base.utils.TextSpanUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.WeChatLoginCallback
import cn.zalvatec.koudai.WeChatLoginCallbackManager
import cn.zalvatec.koudai.WeChatLoginError
import cn.zalvatec.koudai.WeChatLoginManager
import cn.zalvatec.koudai.databinding.ActivityLoginBinding
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.dialogs.SettingCustomDialog
import cn.zalvatec.koudai.main.ui.login.vm.LoginViewModel
import cn.zalvatec.koudai.main.ui.web.H5Activity
import cn.zalvatec.koudai.main.utils.track.LoginTracker
import cn.zalvatec.koudai.main.utils.track.TrackContext
import cn.zalvatec.tracker.Tracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Login screen activity
 * Displays WeChat login button and agreement checkbox
 *
 * WeChat login flow:
 * 1. User clicks login button
 * 2. WeChat authorization page opens
 * 3. User authorizes and returns with auth code
 * 4. Auth code is passed to the ViewModel
 */
class LoginActivity : BaseActivity<ActivityLoginBinding, LoginViewModel>() {

    /**
     * Flipped only by the checkbox click and read by the WeChat button to decide between the
     * consent dialog and a direct login.
     */
    var agreementChecked = false
    /**
     * Set from SystemClock.elapsedRealtime in startWeChatLogin; 0 means no attempt yet, and
     * getLoginElapsedTime then reports 0.
     */
    private var loginStartTime = 0L
    /**
     * Wall-clock time of the last accepted attempt, compared with loginIntervalMillis to drop
     * rapid repeat attempts.
     */
    private var lastLoginAttemptTime = 0L
    /**
     * Guards handleWeChatLoginSuccess against re-entry; the cancel and error callbacks also reset
     * it.
     */
    private var loggingIn = false

    // 固定的AppID
    private val wechatAppId: String = "YOUR_WECHAT_APP_ID"

    /**
     * Minimum gap in milliseconds between two accepted calls to startWeChatLogin.
     */
    private val loginIntervalMillis = 2000L

    override fun createViewModel(): LoginViewModel {
        // ViewModelProvider(this) scopes the ViewModel to this activity, so it and its LiveData
        // survive configuration changes.
        return ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun getViewBinding(): ActivityLoginBinding {
        return ActivityLoginBinding.inflate(layoutInflater)
    }

    override fun shouldApplySystemBarsPadding(): Boolean = false

    override fun initView() {
        super.initView()
        // 让系统自动处理键盘弹出时的布局调整
        binding.root.post {
            // Posted so it runs after the root view is attached; ADJUST_RESIZE shrinks the window
            // when the keyboard opens instead of panning it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        // The on-screen back button and the system back callback below both just finish the
        // screen, with no extra checks.
        binding.tvBack.singleClick(500L) {
            finish()
        }
        onBackPressedDispatcher.addCallback(this) {
            finish()
        }

        // The current layout text is passed unchanged as the base string that the two link configs
        // refer to.
        val agreementText = binding.tvAgreement.text.toString()
        val linkConfigs = listOf(
            AgreementLinkConfig(
                text = "《用户协议》",
                onClick = {
                    H5Activity.start(this@LoginActivity, H5Activity.TITLE_USER_PROTOCOL, H5Activity.URL_USER_PROTOCOL)
                }
            ),
            AgreementLinkConfig(
                text = "《隐私协议》",
                onClick = {
                    H5Activity.start(this@LoginActivity, H5Activity.TITLE_PRIVACY_POLICY, H5Activity.URL_PRIVACY_POLICY)
                }
            )
        )
        TextSpanUtils.setupAgreementLinks(
            textView = binding.tvAgreement,
            text = agreementText,
            linkConfigs = linkConfigs
        )

        // Setup checkbox click
        binding.ivCheckbox.singleClick(500L) {
            // Toggles first, then tracks the new state and redraws the icon, so the tracked value
            // matches what the user now sees.
            agreementChecked = !agreementChecked
            Tracker.trackClick("login", "agreement_check", mapOf("checked" to agreementChecked))
            updateAgreementCheckbox()
        }

        // 微信登录按钮
        binding.btnWeChatLogin.singleClick(500L) {
            Tracker.trackClick("login", "wechat_btn")
            // Without agreement a consent dialog is shown; its right button calls startWeChatLogin
            // directly and does not set agreementChecked, so the checkbox stays unticked.
            if (!agreementChecked) {
                val dialog = SettingCustomDialog().apply {
                    setTitle("服务协议及隐私政策")
                    val message = "进入下一步前，请阅读并同意《用户协议》、《隐私政策》"
                    val spannableMessage = SpannableString(message)
                    spannableMessage.setSpan(
                        ForegroundColorSpan(Color.parseColor("#333333")), 0, 26,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    val userProtocol = "《用户协议》"
                    // indexOf gives -1 if the title is absent, and then no span is added; the end
                    // index index1 + length is exclusive, so the span covers the whole bracketed
                    // title.
                    val index1 = message.indexOf(userProtocol)
                    if (index1 >= 0) {
                        spannableMessage.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    Tracker.trackClick("login", "user_agreement")
                                    H5Activity.start(this@LoginActivity, "用户协议", "https://www.app.example/src/user-agreement.html")
                                }

                                // Overrides the default link look: red text from
                                // R.color.color_FF4444 and no underline.
                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.color = getColor(R.color.color_FF4444)
                                    ds.isUnderlineText = false
                                }
                            },
                            index1, index1 + userProtocol.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    val privacyPolicy = "《隐私政策》"
                    // Same lookup as above for the second title; each clickable span opens its own
                    // page in H5Activity.
                    val index2 = message.indexOf(privacyPolicy)
                    if (index2 >= 0) {
                        spannableMessage.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    Tracker.trackClick("login", "privacy_agreement")
                                    H5Activity.start(this@LoginActivity, "隐私政策", "https://www.app.example/src/privacy-policy.html")
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.color = getColor(R.color.color_FF4444)
                                    ds.isUnderlineText = false
                                }
                            },
                            index2, index2 + privacyPolicy.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    setSpannableMessage(spannableMessage)
                    setRight("同意并登录")
                    setLeft("取消")
                    setOnRightListener {
                        startWeChatLogin()
                    }
                    // Cancel only closes the dialog; nothing is tracked and no state changes.
                    setOnLeftListener {
                    }
                }
                Tracker.trackExposure("login", "agree_popup")
                dialog.show(supportFragmentManager, "AgreementDialog")
                // Returns before startWeChatLogin, so login never starts from this click until the
                // user consents.
                return@singleClick
            }

            // 启动微信登录流程
            startWeChatLogin()
        }

        updateAgreementCheckbox()
    }

    override fun initData() {
        super.initData()

        // 获取来源参数（如有），设置TrackContext
        val source = intent.getStringExtra(EXTRA_SOURCE)
        // The shared track context is set before the page-view event below is sent.
        TrackContext.setAll("login")

        // PV统计
        Tracker.trackPV("login", mapOf("source" to (source ?: "")))
    }

    override fun initObserver() {
        super.initObserver()
        // Observe login success
        viewModel.loginSuccess.observe(this, Observer { userId ->
            // Login successful, navigate to main screen
            if (userId.isNotEmpty()) {
                val elapsed = getLoginElapsedTime()
                LoginTracker.trackLoginResult("success", elapsed, "", "")
                ToastUtils.showLong("登录成功")
                // The login screen finishes before MainActivity starts, so back from the main
                // screen does not return here.
                finish()
                MainActivity.start(this)
            }
        })

        // Observe login error
        viewModel.loginError.observe(this, Observer { error ->
            error?.let {
                val elapsed = getLoginElapsedTime()
                LoginTracker.trackLoginResult("fail", elapsed, "SERVER_ERROR", it)
                ToastUtils.showShort(it)
            }
        })
    }

    fun getLoginElapsedTime(): Long {
        if (loginStartTime <= 0L) {
            return 0L
        }
        // Uses the monotonic clock, so wall-clock changes do not skew it; for example, a start at
        // 5000 and a result at 8200 give 3200 ms.
        return SystemClock.elapsedRealtime() - loginStartTime
    }

    /**
     * Start WeChat login
     */
    fun startWeChatLogin() {
        // 防抖：2秒内最多尝试一次
        val now = System.currentTimeMillis()
        // With attempts at 10000, 11500 and 12000 ms, the second is dropped (1500 < 2000) and the
        // third proceeds (2000 is not less than 2000); the time is recorded before the install
        // check, so a failed check still uses up the window.
        if (now - lastLoginAttemptTime < loginIntervalMillis) {
            return
        }
        lastLoginAttemptTime = now
        loginStartTime = SystemClock.elapsedRealtime()

        val wechatLoginManager = WeChatLoginManager.getInstance(this, wechatAppId)

        // 检查微信是否安装
        if (!wechatLoginManager.isWXAppInstalled()) {
            ToastUtils.showShort("未安装微信，请先安装微信")
            return
        }

        lifecycleScope.launch(Dispatchers.IO) {
            // Runs off the main thread; the outcome arrives later through the callback registered
            // in onResume, not as a return value.
            wechatLoginManager.login()
        }
    }

    /**
     * Handle WeChat login success
     * Passes the auth code to the ViewModel
     *
     * @param authCode Authorization code from WeChat
     * @param state State parameter
     */
    private fun handleWeChatLoginSuccess(authCode: String, state: String?) {
        // A success delivered while loginWithWeChat is running returns early; the finally block
        // clears the flag even if that call throws.
        if (loggingIn) return
        loggingIn = true
        try {
            viewModel.loginWithWeChat(authCode, state)
        } finally {
            loggingIn = false
        }
    }

    /**
     * Update agreement checkbox UI
     */
    fun updateAgreementCheckbox() {
        if (agreementChecked) {
            binding.ivCheckbox.setImageResource(R.drawable.checkbox_on_background)
        } else {
            binding.ivCheckbox.setImageResource(R.drawable.checkbox_off_background)
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次回到登录页（如从微信回调返回）重新注册微信登录回调
        WeChatLoginCallbackManager.registerCallback(object : WeChatLoginCallback {
            override fun onSuccess(code: String, state: String?) {
                handleWeChatLoginSuccess(code, state)
            }

            override fun onCancel() {
                loggingIn = false
                ToastUtils.showShort("用户取消登录")
            }

            override fun onError(error: WeChatLoginError, message: String) {
                loggingIn = false
                // USER_CANCEL is tracked as "cancel" and every other error as "fail", with the
                // enum name as the error code.
                val reason = if (error == WeChatLoginError.USER_CANCEL) "cancel" else "fail"
                val elapsed = getLoginElapsedTime()
                LoginTracker.trackLoginResult(reason, elapsed, error.name, message)
                when (error) {
                    WeChatLoginError.NOT_INSTALLED -> ToastUtils.showShort("未安装微信")
                    WeChatLoginError.USER_CANCEL -> ToastUtils.showShort("用户取消登录")
                    WeChatLoginError.AUTH_DENIED -> ToastUtils.showShort("用户拒绝授权")
                    else -> ToastUtils.showShort(message)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null on destroy removes this activity's callback from the manager, so the
        // manager no longer holds it.
        WeChatLoginCallbackManager.registerCallback(null)
    }

    companion object {
        /**
         * 来源参数key
         */
        const val EXTRA_SOURCE = "extra_source"

        /**
         * Start LoginActivity
         */
        @JvmOverloads
        fun start(context: Context, source: String? = null) {
            val intent = Intent(context, LoginActivity::class.java)
            // A non-Activity context has no task to join, and starting an activity from it without
            // FLAG_ACTIVITY_NEW_TASK throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // A null source leaves the extra unset, and initData then tracks an empty source.
            source?.let { intent.putExtra(EXTRA_SOURCE, it) }
            context.startActivity(intent)
        }
    }
}
