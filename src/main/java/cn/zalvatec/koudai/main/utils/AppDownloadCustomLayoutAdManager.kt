/*
 * Loads one feed ad from the ad SDK and shows it in a caller's container. It can show a view built
 * by the caller or inflate a default layout, and it wires click regions and download-state
 * callbacks onto that view. The entry point is loadAppDownloadAd. It refuses on emulators, lazily
 * creates the shared adNative through initAdNative and requests one ad. On success it stores the
 * ad in feedAd, runs registerClickAreas and then setupDownloadListener, replaces the container's
 * children and calls onAdLoaded. The companion object holds the lazily created singleton plus
 * helpers for icon rendering and click handling, and bindAdViews uses renderAppIcon.
 */
package cn.zalvatec.koudai.main.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.EmulatorDetector
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.utils.track.AdTracker
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd

/**
 * The private constructor means instances come only from getInstance, so every caller shares one
 * adNative and one feedAd.
 */
class AppDownloadCustomLayoutAdManager private constructor() {

    companion object {
        private const val TAG = "AppDownloadCustomLayoutAdManager"

        @Volatile
        private var INSTANCE: AppDownloadCustomLayoutAdManager? = null

        /**
         * Double-checked locking: the first read is unlocked. The second check inside the lock
         * stops two racing threads from each building an instance.
         */
        fun getInstance(): AppDownloadCustomLayoutAdManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AppDownloadCustomLayoutAdManager().also { INSTANCE = it }
            }
        }

        /**
         * 处理下载广告点击
         */
        fun handleDownloadClick(ad: TTFeedAd) {
            try {
                LogCatUtils.d(TAG, "处理下载按钮点击 - 广告类型: ${ad.interactionType}")

                // Only the download type tries the SDK's download controller. Browser and unknown
                // types go straight to triggerAdClick.
                when (ad.interactionType) {
                    TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> {
                        LogCatUtils.d(TAG, "触发应用下载 - 标题: ${ad.title}")
                        // 使用TTFeedAd提供的方法触发下载
                        try {
                            // A null controller and an exception thrown by the controller both end
                            // in triggerAdClick.
                            ad.downloadStatusController?.let { controller ->
                                controller.changeDownloadStatus()
                                LogCatUtils.d(TAG, "已通过DownloadStatusController触发下载")
                            } ?: run {
                                LogCatUtils.w(TAG, "DownloadStatusController为空，使用备用方案")
                                // 备用方案
                                triggerAdClick()
                            }
                        } catch (e: Exception) {
                            LogCatUtils.w(TAG, "DownloadStatusController触发失败", e)
                            // 备用方案
                            triggerAdClick()
                        }
                    }
                    TTAdConstant.INTERACTION_TYPE_BROWSER -> {
                        LogCatUtils.d(TAG, "打开浏览器查看详情")
                        triggerAdClick()
                    }
                    else -> {
                        LogCatUtils.w(TAG, "未知的广告交互类型: ${ad.interactionType}")
                        triggerAdClick()
                    }
                }
            } catch (e: Exception) {
                // The outer catch swallows every failure, so a click handler calling this never
                // throws.
                LogCatUtils.e(TAG, "处理下载按钮点击失败", e)
            }
        }

        /**
         * 触发广告点击事件（仅记录日志）
         */
        fun triggerAdClick() {
            try {
                LogCatUtils.d(TAG, "触发广告点击事件（通过SDK注册的点击区域）")
            } catch (e: Exception) {
                LogCatUtils.e(TAG, "触发广告点击失败", e)
            }
        }

        /**
         * 渲染应用图标
         */
        fun renderAppIcon(ad: TTFeedAd, iconContainer: android.widget.FrameLayout) {
            // Clearing first means repeated calls on the same container replace the icon instead
            // of stacking a new ImageView each time.
            try {
                // 清空容器
                iconContainer.removeAllViews()

                // 创建ImageView显示图标
                val iconImageView = ImageView(iconContainer.context).apply {
                    // The view fills the container. CENTER_CROP crops the loaded icon rather than
                    // letterboxing it.
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP

                    // 默认图标
                    setImageResource(android.R.drawable.ic_menu_gallery)
                    setBackgroundColor(Color.LTGRAY)
                }
                // The gallery placeholder on light gray is visible at once and stays there until
                // GlideUtil sets the real image.
                iconContainer.addView(iconImageView)

                // 开始加载真实图标
                val iconUrl = ad.icon.imageUrl
                // This catch covers only exceptions thrown by the GlideUtil call itself. In that
                // case it restores the placeholder.
                try {
                    GlideUtil.loadImage(iconContainer.context, iconUrl, iconImageView)
                    LogCatUtils.d("图片加载成功: $iconUrl")
                } catch (e: Exception) {
                    LogCatUtils.w("图片加载失败: $iconUrl", e)
                    iconImageView.setImageResource(android.R.drawable.ic_menu_gallery)
                }

                LogCatUtils.d(ad.appScore,ad.title, ad.icon.imageUrl, ad.description,ad.source, ad.toString())
            } catch (e: Exception) {
                // Any earlier failure lands here, including an exception while reading ad.icon.
                // The container is cleared again, so the help icon on gray replaces the
                // placeholder and marks an error rather than loading.
                LogCatUtils.e("渲染应用图标失败", e)
                // 发生异常时显示默认图标
                iconContainer.removeAllViews()
                val errorIconView = ImageView(iconContainer.context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    setImageResource(android.R.drawable.ic_menu_help)
                    setBackgroundColor(Color.GRAY)
                }
                iconContainer.addView(errorIconView)
            }
        }
    }

    /**
     * Set to the first ad of each successful load. The assignment happens before the download-type
     * check, so it can hold an ad that was then rejected.
     */
    private var feedAd: TTFeedAd? = null
    /**
     * Created once by initAdNative and reused by every later load. It stays null on emulators or
     * when creation fails.
     */
    private var adNative: TTAdNative? = null


    /**
     * 注册广告视图点击区域
     */
    private fun registerClickAreas(
        ad: TTFeedAd,
        adView: View
    ) {
        // 准备点击区域列表
        val clickableViews = ArrayList<View>()
        // creativeViews stays empty, so every region registered with the SDK comes from
        // clickableViews.
        val creativeViews = ArrayList<View>() // 创意视图列表，可以保持空列表

        // 确保广告视图是ViewGroup类型
        if (adView !is ViewGroup) {
            LogCatUtils.e(TAG, "广告视图必须是 ViewGroup 类型")

            return
        }

        // 获取必要的视图引用
        val iconContainer: View? = adView.findViewById(R.id.iv_icon_container)

        // 将视图添加到可点击区域列表（图标和下载按钮）
        if (iconContainer != null) {
            clickableViews.add(iconContainer)
        }

        try {
            val downloadButton = adView.findViewById<Button>(R.id.btn_download)
            if (downloadButton != null) {
                clickableViews.add(downloadButton)
                LogCatUtils.d(TAG, "找到下载按钮并添加到可点击区域")
                // Besides being a registered click region, the button also gets its own
                // AdClickListener.
                downloadButton.setOnClickListener(AdClickListener(this, ad))
            }
        } catch (e: Exception) {
            LogCatUtils.w(TAG, "查找下载按钮失败", e)
        }
        

        // 确保clickableViews不为空
        if (clickableViews.isEmpty()) {
            // If neither view was found, registerViewForInteraction is never called.
            LogCatUtils.e(TAG, "clickableViews 不能为空")
            return
        }

        try {
            LogCatUtils.d(TAG, "开始注册点击区域，clickableViews 数量: ${clickableViews.size}")

            // 使用 registerViewForInteraction 注册广告视图
            ad.registerViewForInteraction(adView, clickableViews, creativeViews, object : TTNativeAd.AdInteractionListener {
                // The three interaction callbacks only log. No caller callback is invoked from
                // them.
                override fun onAdClicked(view: View?, ad: TTNativeAd?) {
                    LogCatUtils.d(TAG, "广告被点击", view, ad)
                }

                override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {
                    LogCatUtils.d(TAG, "广告创意区域被点击", view, ad)
                }

                override fun onAdShow(ad: TTNativeAd?) {
                    LogCatUtils.d(TAG, "广告展示", ad)
                }
            })

            LogCatUtils.d(TAG, "点击区域注册成功")
        } catch (e: IllegalArgumentException) {
            // IllegalArgumentException is caught apart from other exceptions so it can be logged
            // by message alone, without the exception object.
            LogCatUtils.e(TAG, "注册点击区域参数错误: ${e.message}")
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "注册点击区域失败", e)
        }
    }

    /**
     * 设置下载监听器
     */
    private fun setupDownloadListener(ad: TTFeedAd, adView: View, callback: AppDownloadCustomAdCallback) {
        // Only download-type ads get a download listener. Other types return without touching the
        // callback.
        if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            LogCatUtils.w(TAG, "当前广告不是下载类型: ${ad.interactionType}")
            return
        }

        ad.setDownloadListener(object : TTAppDownloadListener {
            override fun onIdle() {
                LogCatUtils.d(TAG, "下载状态: 空闲")
                callback.onDownloadIdle()
            }

            override fun onDownloadActive(totalBytes: Long, currentBytes: Long, fileName: String, appName: String) {
                // Bytes are multiplied in Long before dividing, giving a whole percent. For
                // example, 3,500,000 of 10,000,000 gives 350,000,000 / 10,000,000 = 35. A total of
                // zero or less reports 0, which avoids dividing by zero.
                val progress = if (totalBytes > 0) {
                    (currentBytes * 100 / totalBytes).toInt()
                } else 0
                LogCatUtils.d(TAG, "下载进度：$progress% ($currentBytes/$totalBytes)")
                callback.onDownloadProgress(progress)
            }

            override fun onDownloadPaused(totalBytes: Long, currentBytes: Long, fileName: String, appName: String) {
                LogCatUtils.d(TAG, "下载已暂停")
                callback.onDownloadPaused()
            }

            override fun onDownloadFailed(totalBytes: Long, currentBytes: Long, fileName: String, appName: String) {
                LogCatUtils.e(TAG, "下载失败")
                callback.onDownloadFailed()
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                LogCatUtils.d(TAG, "下载完成")
                callback.onDownloadFinished()
            }

            override fun onInstalled(fileName: String, appName: String) {
                LogCatUtils.d(TAG, "应用安装完成")
                callback.onAppInstalled()
            }
        })
    }


    /**
     * 加载自定义布局下载广告
     */
    fun loadAppDownloadAd(
        activity: Activity,
        codeId: String,
        container: ViewGroup,
        layoutBuilder: ((TTFeedAd) -> View)? = null,
        callback: AppDownloadCustomAdCallback
    ) {
        // 检查模拟器环境
        if (EmulatorDetector.isEmulator) {
            // Emulators are checked before any initialization or request. The error codes this
            // method produces are -4 for an emulator, -1 for an init failure, -2 for an empty
            // result and -3 for a non-download ad. SDK errors pass through with their own codes.
            LogCatUtils.d(TAG, "模拟器环境，拦截信息流下载广告请求: codeId=$codeId")
            // 上报广告拦截
            AdTracker.trackEmulatorAdBlock(
                adType = "app_download",
                requestType = AdTracker.RequestType.MANUAL,
                adSource = "csj",
                adUnitId = codeId,
                adScene = "feed",
                adScope = AdTracker.AdScope.NON_REWARD
            )
            callback.onError(-4, "模拟器环境不支持广告")
            return
        }

        if (adNative == null) {
            // initAdNative returns silently on an emulator or on an exception, so adNative must be
            // checked again here.
            initAdNative(activity)

            // 如果初始化失败，直接返回
            if (adNative == null) {
                callback.onError(-1, "广告管理器初始化失败")

                return
            }
        }

        LogCatUtils.d(TAG, "开始加载自定义布局下载广告, codeId: $codeId")

        // One ad is requested, with an accepted image size of 640 by 320 and native ad type 2.
        val slot = AdSlot.Builder()
            .setCodeId(codeId)
            .setAdCount(1)
            .setImageAcceptedSize(640, 320)
            .setNativeAdType(2)
            .build()

        adNative?.loadFeedAd(slot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String) {
                LogCatUtils.e(TAG, "自定义布局下载广告加载失败: code=$code, msg=$message")
                LogCatUtils.e(TAG, "请求参数 - codeId: $codeId, adSlot: $slot")
                // 检查常见错误码并给出建议
                when (code) {
                    // Only 20001 and 40021 get extra diagnostic logs. Every code, listed or not,
                    // still goes to callback.onError unchanged.
                    20001 -> {
                        LogCatUtils.e(
                            TAG,
                            "=== 20001错误诊断建议 ==="
                        )
                        LogCatUtils.e(
                            TAG,
                            "1. 检查广告位ID是否为信息流广告类型"
                        )
                        LogCatUtils.e(
                            TAG,
                            "2. 确保使用测试设备或测试广告位"
                        )
                        LogCatUtils.e(
                            TAG,
                            "3. 建议增加请求间隔时间"
                        )
                        LogCatUtils.e(TAG, "4. 检查网络连接状态")
                        LogCatUtils.e(
                            TAG,
                            "5. 可尝试使用穿山甲官方测试广告位"
                        )
                        LogCatUtils.e(
                            TAG,
                            "========================="
                        )
                    }

                    40021 -> LogCatUtils.e(TAG, "广告位ID无效或未配置")
                }
                callback.onError(code, message)
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>) {
                // An empty list is reported as -2, and no view is built.
                if (ads.isEmpty()) {
                    LogCatUtils.w(TAG, "未加载到广告")
                    callback.onError(-2, "未加载到广告")
                    return
                }

                // Only the first ad is used, matching the ad count of 1 in the slot.
                val ad = ads[0]
                feedAd = ad
                LogCatUtils.d(TAG, "自定义布局下载广告加载成功")
                LogCatUtils.d(
                    TAG,
                    "广告信息 - 标题：${ad.title}, 类型：${ad.interactionType}", ad.icon
                )

                // 检查是否为下载广告
                if (ad.interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    LogCatUtils.w(
                        TAG,
                        "当前广告不是下载类型 (类型：${ad.interactionType})，将重新加载广告"
                    )
                    // 不是下载广告，通知外部并延迟重新请求
                    callback.onError(-3, "非下载类型广告，正在重新加载...")
                    // The callback first receives onError(-3). Then the retry task is posted on
                    // the container to run after 500 ms, and the container's current children are
                    // left untouched.
                    container.postDelayed(RetryLoadTask(this@AppDownloadCustomLayoutAdManager, activity, codeId, container, layoutBuilder, callback), 500)

                    return
                }

                // 创建广告视图
                val adView = layoutBuilder?.invoke(ad) ?: run {


                    try {
                        val view =
                            LayoutInflater
                                .from(activity)
                                .inflate(R.layout.layout_download_ad, null) as ViewGroup
                        // Inflating with a null parent drops the root's XML layout params, so
                        // container.addView later gives the view default params.
                        val iconContainer =  view.findViewById<android.widget.FrameLayout>(R.id.iv_icon_container)
                        val appNameTextView =  view.findViewById<TextView>(R.id.tv_app_name)
                        // The ad description is shown in the view with id tvGoldCoinReward.
                        val descriptionTextView = view.findViewById<TextView>(R.id.tvGoldCoinReward)
                        val downloadButton = view.findViewById<Button>(R.id.btn_download)
                        bindAdViews(ad = ad, iconContainer,appNameTextView,descriptionTextView,downloadButton)
                        LogCatUtils.d("下载广告布局创建成功")
                        view
                    } catch (e: Exception) {
                        // If inflating or binding throws, a plain vertical layout is built in code
                        // with the title, the description and a button, using the same fallback
                        // texts as bindAdViews.
                        LogCatUtils.e("创建下载广告布局失败", e)
                        LogCatUtils.w("使用备用布局")
                        // 布局加载失败时使用备用布局
                        val layout = LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            // setPadding takes raw pixels, so these paddings do not scale with
                            // screen density.
                            setPadding(16, 16, 16, 16)
                        }
                        // 应用名称
                        val appName = TextView(activity).apply {
                            textSize = 16f
                            setTextColor(Color.BLACK)
                            text = ad.title ?: "推荐应用"
                        }
                        layout.addView(appName)

                        // 广告描述文字
                        val adDescription = TextView(activity).apply {
                            textSize = 14f
                            setTextColor(Color.GRAY)
                            text = ad.description ?: "精彩应用等你发现"
                            setPadding(0, 8, 0, 8)
                        }
                        layout.addView(adDescription)

                        // 下载按钮
                        val downloadButton = Button(activity).apply {
                            text = "下载应用"
                            setPadding(16, 8, 16, 8)
                        }
                        layout.addView(downloadButton)
                        layout
                    }
                }

                // 注册点击区域
                registerClickAreas(ad, adView)

                // 设置下载监听器（如果是下载类型）
                setupDownloadListener(ad, adView, callback)

                // 添加广告视图到容器
                container.removeAllViews()
                // Registration and the download listener are set up before the view is attached.
                // onAdLoaded fires last, once the new view has replaced the container's previous
                // children.
                container.addView(adView)

                callback.onAdLoaded(ad, adView)
            }
        })
    }

    /**
     * Fills the default layout's views for one ad. The description is cut to its first 20
     * characters, so a 25-character description shows only its first 20. The button text follows
     * the interaction type. The icon is rendered last, through renderAppIcon. An exception partway
     * through leaves the remaining views unbound and is only logged.
     */
    fun bindAdViews(
        ad: TTFeedAd,
        iconContainer: android.widget.FrameLayout,
        appNameTextView: TextView,
        descriptionTextView: TextView,
        downloadButton: Button
    ) {
        try {
            // 绑定应用名称（广告标题）
            appNameTextView.text = ad.title ?: "推荐应用"

            // 绑定应用描述（最多20个字符）
            val description = ad.description?.take(20) ?: "精彩应用"
            // 根据交互类型设置按钮文本
            downloadButton.text = when (ad.interactionType) {
                TTAdConstant.INTERACTION_TYPE_DOWNLOAD -> "立即下载"
                TTAdConstant.INTERACTION_TYPE_LANDING_PAGE -> "查看详情"
                else -> "了解更多"
            }
            downloadButton.setOnClickListener(AdClickListener(ad, this))

            descriptionTextView.text = description
            // 绑定广告图标
            renderAppIcon(ad, iconContainer)
            LogCatUtils.d("广告数据填充完成 - 标题: ${ad.title}")
        } catch (e: Exception) {
            LogCatUtils.e("填充广告数据失败", e)
        }
    }

    /**
     * Builds the native loader from the application context, so the Activity handed in by
     * loadAppDownloadAd is not the context passed to the SDK.
     */
    fun initAdNative(context: Context) {
        // 模拟器环境下跳过信息流下载广告初始化
        if (EmulatorDetector.isEmulator) {
            LogCatUtils.d(TAG, "模拟器环境，跳过信息流下载广告初始化")
            return
        }
        if (adNative != null) {
            // A repeated call is a no-op and keeps the existing loader.
            LogCatUtils.w(TAG, "广告管理器已初始化")

            return
        }

        try {
            val adManager = TTAdSdk.getAdManager()
            // If getAdManager returns null, adNative stays null without any exception.
            // loadAppDownloadAd's second null check then reports -1.
            adNative = adManager?.createAdNative(context.applicationContext)

            LogCatUtils.d(TAG, "广告管理器初始化成功")

        } catch (e: Exception) {
            LogCatUtils.e(TAG, "广告管理器初始化失败", e)
        }
    }
}
