/*
 * Shows a web page inside a WebView, with the page title and address passed in through the
 * launching intent. start builds that intent, and initView reads it back, sets up the title bar,
 * WebView settings and clients, loads the address and registers back handling. Link clicks in the
 * page and in pop-up windows both go through handleUrl, which keeps web links in the main WebView
 * and sends PDFs and other schemes to outside apps via openExternalUrl. Back presses and the title
 * bar's left button share handleBack, which walks the WebView history before closing. The WebView
 * follows the activity's pause, resume and destroy callbacks.
 */
package cn.zalvatec.koudai.main.ui.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.databinding.ActivityH5Binding
import cn.zalvatec.koudai.main.ui.me.vm.SettingViewModel
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

class H5Activity : BaseActivity<ViewBinding, ViewModel>() {

    /**
     * Fallback title, replaced in initView by the intent extra when one is present.
     */
    private var pageTitle: String = "协议"

    /**
     * Casts the base class's binding to the concrete type, which holds because getViewBinding
     * always inflates ActivityH5Binding.
     */
    private val h5Binding: ActivityH5Binding
        get() = binding as ActivityH5Binding

    companion object {
        private const val TAG = "H5Activity"
        const val TITLE_USER_PROTOCOL = "用户协议"
        const val URL_USER_PROTOCOL = "https://www.storyapp.example/src/user-agreement.html"
        const val TITLE_PRIVACY_POLICY = "隐私协议"
        const val URL_PRIVACY_POLICY = "https://www.storyapp.example/src/privacy-policy.html"

        /**
         * The extra keys written here must match the ones initView reads, or the page opens with
         * the fallback title and loads nothing.
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, H5Activity::class.java).apply {
                putExtra("h5_title", title)
                putExtra("h5_url", url)
            }
            context.startActivity(intent)
        }
    }

    override fun getViewBinding(): ViewBinding {
        return ActivityH5Binding.inflate(layoutInflater)
    }

    /**
     * Obtains a SettingViewModel through the provider, so its instance is scoped to this activity.
     */
    override fun createViewModel(): ViewModel = ViewModelProvider(this)[SettingViewModel::class.java]

    override fun initView() {
        super.initView()

        // 从 intent 中获取标题和 URL
        pageTitle = intent.getStringExtra("h5_title") ?: "协议"
        // An empty string marks a missing address, so the load step below skips loading and logs
        // instead.
        val url = intent.getStringExtra("h5_url") ?: ""

        // 设置 TitleBar
        h5Binding.titleBar.c(pageTitle)
        // The left button runs the same history-aware back logic as the system back key.
        h5Binding.titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                handleBack()
            }

            override fun onTitleClick(titleBar: TitleBar) {}

            override fun onRightClick(titleBar: TitleBar) {}
        })

        // 配置 WebView
        h5Binding.webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // 关闭宽视口与概览模式
            useWideViewPort = false
            loadWithOverviewMode = false

            // 启用缩放控制，用户可以自由放大缩小
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false

            cacheMode = WebSettings.LOAD_DEFAULT
            // Compatibility mode lets a secure page load some insecure subresources rather than
            // blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            // 固定文字缩放为 100%
            textZoom = 100

            // 支持多窗口（由 onCreateWindow 处理）
            setSupportMultipleWindows(true)
            javaScriptCanOpenWindowsAutomatically = true
        }

        // 设置 WebViewClient
        h5Binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: android.webkit.WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the bar when the page finishes, even if the progress callback never
                // reports 100.
                h5Binding.loadingProgress.visibility = View.GONE
            }

            override fun onPageStarted(view: android.webkit.WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                super.onPageStarted(view, url, favicon)
                h5Binding.loadingProgress.visibility = View.VISIBLE
            }

            // Returning true means this activity took over the navigation; handleUrl returns false
            // only for a blank URL, which lets the WebView proceed on its own.
            override fun shouldOverrideUrlLoading(view: android.webkit.WebView?, request: android.webkit.WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: ""
                return handleUrl(view, url)
            }
        }

        // 设置 WebChromeClient
        h5Binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                h5Binding.loadingProgress.progress = newProgress
                // For example, a progress of 45 shows the bar at 45 percent, and 100 hides it.
                if (newProgress >= 100) {
                    h5Binding.loadingProgress.visibility = View.GONE
                } else {
                    h5Binding.loadingProgress.visibility = View.VISIBLE
                }
            }

            override fun onCreateWindow(view: android.webkit.WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: android.os.Message?): Boolean {
                // 为 target=_blank 新窗口提供临时 WebView 并交给当前页面加载
                val context = view?.context ?: return false
                // The temporary WebView is never attached to the layout; its only job is to catch
                // the new window's first navigation and pass it on.
                val newWebView = WebView(context)
                newWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(v: android.webkit.WebView?, request: WebResourceRequest?): Boolean {
                        val targetUrl = request?.url?.toString() ?: ""
                        // Sends the target to the main WebView, so the pop-up's page opens in
                        // place and the throwaway view never shows content.
                        handleUrl(h5Binding.webView, targetUrl)
                        return true
                    }
                }
                // The message object must be a WebViewTransport; otherwise the window request is
                // declined by returning false.
                val transport = resultMsg?.obj as? android.webkit.WebView.WebViewTransport
                transport ?: return false
                transport.webView = newWebView
                // Sending the message hands the new WebView back to the engine, which then starts
                // the new window's navigation in it.
                resultMsg?.sendToTarget()
                return true
            }
        }

        // 加载 URL
        if (url.isNotBlank()) {
            h5Binding.webView.loadUrl(url)
        } else {
            LogCatUtils.e(TAG, "H5Activity 启动失败：url 为空")
        }

        // 处理返回键
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })
    }

    /**
     * Steps back one page while the WebView has history and closes the activity only once no
     * earlier page remains.
     */
    private fun handleBack() {
        if (h5Binding.webView.canGoBack()) {
            h5Binding.webView.goBack()
        } else {
            finish()
        }
    }

    /**
     * Decides where a clicked URL goes and returns true when it handled it, or false only for
     * blank input. For http(s), a host containing the site domain string is rewritten to the www
     * host with the same path and query. PDFs then open outside, and everything else loads in the
     * given view.
     */
    private fun handleUrl(view: android.webkit.WebView?, url: String): Boolean {
        return when {
            url.isBlank() -> false
            url.startsWith("http://") || url.startsWith("https://") -> {
                // 规范化：将匹配站点域名的 Host 统一为 www 站点域名
                val normalized = try {
                    val uri = Uri.parse(url)
                    val host = uri.host ?: ""
                    if (host.contains("sample-site.example")) {
                        uri.buildUpon().authority("www.sample-site.example").build().toString()
                    } else url
                } catch (e: Exception) {
                    // A parse failure falls back to the unchanged URL, so the link still opens.
                    LogCatUtils.e(TAG, "normalizeSiteHost 解析失败: $url", e)
                    url
                }
                // 仅对直链 PDF 做外部打开，其余在当前 WebView 中加载
                val isDirectPdf = normalized.endsWith(".pdf")
                if (isDirectPdf) {
                    openExternalUrl(normalized)
                } else {
                    // A null view leaves the link unloaded, though it is still reported as
                    // handled.
                    view?.loadUrl(normalized)
                }
                true
            }
            // This branch and the one below both call openExternalUrl, so listing these system
            // schemes separately does not change the outcome.
            url.startsWith("mailto:") || url.startsWith("tel:") ||
            url.startsWith("sms:") || url.startsWith("geo:") -> {
                // 系统协议
                openExternalUrl(url)
                true
            }
            else -> {
                // 其他协议交给系统处理
                openExternalUrl(url)
                true
            }
        }
    }

    /**
     * Asks the system to open the URL in another app, with NEW_TASK so the target can start in its
     * own task. If no app can handle it, the user sees a toast; other failures are only logged.
     */
    private fun openExternalUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            LogCatUtils.e(TAG, "无 App 处理该链接: $url", e)
            ToastUtils.showShort("当前设备无应用可打开此链接")
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "打开链接失败: $url", e)
        }
    }

    /**
     * The WebView is detached before it is destroyed, and super.onDestroy runs last so the binding
     * is still usable during teardown. It runs even if teardown throws, because the exception is
     * caught and logged.
     */
    override fun onDestroy() {
        // 在销毁前安全释放 WebView
        try {
            // 从父容器中移除 WebView
            val parent = h5Binding.webView.parent as? android.view.ViewGroup
            parent?.removeView(h5Binding.webView)
            
            // 停止加载
            h5Binding.webView.stopLoading()
            
            // 禁用 JS 并清空历史记录
            h5Binding.webView.settings.javaScriptEnabled = false
            h5Binding.webView.clearHistory()
            h5Binding.webView.removeAllViews()
            
            // 销毁 WebView
            h5Binding.webView.destroy()
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "释放 WebView 失败", e)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's processing while the activity is in the background; onResume below
        // restarts it.
        h5Binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        h5Binding.webView.onResume()
    }
}
