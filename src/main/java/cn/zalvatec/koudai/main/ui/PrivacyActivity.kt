/*
 * Gates the app on consent. A stored user_agreement_accepted flag skips straight to the main
 * screen. Otherwise the agreement text is shown, with its two titles as tappable links that open
 * H5Activity. The disagree and agree buttons hand off to PrivacyClickListener, and
 * onAgreeAndContinue is the shared exit once consent is given.
 */
package cn.zalvatec.koudai.main.ui

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.databinding.DialogPrivacyProtectionBinding
import cn.zalvatec.koudai.main.utils.InitSdkManager
import cn.zalvatec.koudai.main.ui.web.H5Activity

/** 启动页：首次启动展示用户协议与隐私政策，同意后进入主页；已同意则直接进入主页。 */
class PrivacyActivity : AppCompatActivity() {
    lateinit var binding: DialogPrivacyProtectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SharedPreferencesUtil.getBoolean("user_agreement_accepted", false)) {
            MainActivity.start(this)
            finish()
            return
        }
        binding = DialogPrivacyProtectionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvContent.text = agreementText(
            "欢迎使用本应用！请您仔细阅读《用户协议》和《隐私政策》，了解我们如何收集、使用和保护您的个人信息。点击“同意”即表示您已阅读并同意上述协议。"
        )
        // Without LinkMovementMethod the ClickableSpans in tvContent receive no taps.
        binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        binding.btnDisagree.setOnClickListener(PrivacyClickListener(this, 0))
        binding.btnAgree.setOnClickListener(PrivacyClickListener(this, 1))
    }

    private fun agreementText(text: String): SpannableString = SpannableString(text).apply {
        link(text, "《用户协议》") { H5Activity.start(this@PrivacyActivity, H5Activity.TITLE_USER_PROTOCOL, H5Activity.URL_USER_PROTOCOL) }
        link(text, "《隐私政策》") { H5Activity.start(this@PrivacyActivity, H5Activity.TITLE_PRIVACY_POLICY, H5Activity.URL_PRIVACY_POLICY) }
    }

    private fun SpannableString.link(text: String, part: String, open: () -> Unit) {
        // The span covers the first occurrence of part, so part must appear in text. Each link is
        // drawn in the accent color with no underline.
        val start = text.indexOf(part)
        setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = open()
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF5A2B")
                ds.isUnderlineText = false
            }
        }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** 用户已同意：初始化第三方 SDK 并进入主页。 */
    fun onAgreeAndContinue() {
        // SDKs are initialised before the main screen starts. This method does not store consent
        // itself; PrivacyDialogAction's agree branch writes the flag before calling it.
        InitSdkManager.init()
        MainActivity.start(this)
        finish()
    }
}
