/*
 * Downloads an update APK into a "download" folder under the app's external files directory, or
 * falls back to an app market or a browser chooser. downloadApkOrJumpToMarket is the entry point:
 * an empty URL goes to the market, or does nothing under a forced update, and any other URL starts
 * downloadApk on an IO coroutine. downloadApk streams the response to disk and reports progress
 * and status both through the shared LiveData and through the caller's callbacks. Status moves
 * from DOWNLOADING to SUCCESS or FAILED, and the finally block always posts IDLE afterwards.
 * Failures go through handleDownloadFailure, which uses the forced-update flag to choose between
 * the market and a retry toast.
 */
package cn.zalvatec.koudai.main.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import cn.veldelor.lib_base.net.ClientProvider
import cn.veldelor.lib_base.utils.AppMarketJumpHelper
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A singleton, so every caller observes the same two LiveData; overlapping downloads would post
 * into the same streams.
 */
object ApkDownloadHelper {
    /**
     * IDLE is posted after every attempt, including a successful one.
     */
    enum class DownloadStatus { IDLE, DOWNLOADING, SUCCESS, FAILED }
    // 下载进度LiveData
    val progressLiveData = MutableLiveData<Int>()

    // 下载状态LiveData
    val statusLiveData = MutableLiveData<DownloadStatus>()

    // OkHttp客户端
    private val httpClient: OkHttpClient by lazy {
        // Lazy, so callers that only use openDownloadWithChooser or the market jump never build
        // the client.
        ClientProvider.getHttpClient(
            connectTimeout = 15,
            retryTimes = 2
        )
    }
    /**
     * 从URL中提取文件名
     */
    private fun getFileNameFromUrl(url: String): String? {
        return try {
            val u = URL(url)
            val path = u.path
            val name = path.substring(path.lastIndexOf('/') + 1)
            if (name.isNotEmpty() && name.endsWith(".apk")) name else null
        } catch (e: Exception) {
            LogCatUtils.e("Download", "无法从URL中提取文件名", e)
            null
        }
    }

    /**
     * 下载APK到应用私有目录
     * @param context 上下文对象
     * @param downloadUrl 下载URL
     * @param forceUpdate 是否是强制更新
     * @param onProgress 进度回调
     * @param onComplete 完成回调
     */
    private suspend fun downloadApk(
        context: Context,
        downloadUrl: String,
        forceUpdate: Boolean,
        onProgress: (Int) -> Unit,
        onComplete: (Boolean) -> Unit
    ) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            // 设置状态为正在下载
            statusLiveData.postValue(DownloadStatus.DOWNLOADING)

            // 创建下载目录
            val downloadDir = File(context.getExternalFilesDir(null)?.absolutePath + "/download/")
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }

            // 获取文件名
            val fileName = getFileNameFromUrl(downloadUrl) ?: "app_kdct_${System.currentTimeMillis()}.apk"
            val file = File(downloadDir, fileName)

            // 如果文件已存在，先删除
            if (file.exists()) {
                file.delete()
            }

            // 创建请求
            val request = Request.Builder().url(downloadUrl).build()

            // 执行请求
            val response = httpClient.newCall(request).execute()

            // A non-2xx code or a null body falls through to the failure path below; only a full
            // read returns early.
            if (response.isSuccessful) {
                val body = response.body
                if (body != null) {
                    // contentLength() is -1 when the size is unknown; the check below then skips
                    // every progress update, and the file is still written.
                    val totalBytes = body.contentLength()

                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(file)

                    val buffer = ByteArray(8 * 1024)
                    var downloadedBytes = 0L
                    var bytesRead: Int

                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        // 计算进度
                        if (totalBytes > 0) {
                            // The Long multiply comes before the divide, so 5,242,880 of
                            // 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50 with no integer
                            // truncation to 0.
                            val progress = (downloadedBytes * 100 / totalBytes).toInt()

                            // 更新LiveData
                            progressLiveData.postValue(progress.coerceIn(0, 100))

                            // 调用回调
                            onProgress(progress.coerceIn(0, 100))

                            // 每10%记录一次日志
                            if (progress % 10 == 0 || progress == 100) {
                                LogCatUtils.d("Download", "下载进度: $progress% ($downloadedBytes/$totalBytes)")
                            }
                        }
                    }

                    outputStream.flush()

                    // 标记为成功
                    statusLiveData.postValue(DownloadStatus.SUCCESS)
                    // Only the toast switches to Main; onComplete below runs back on the IO
                    // thread, and so does onProgress.
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort("下载完成")
                    }

                    // 下载完成
                    LogCatUtils.d("Download", "APK下载完成: ${file.absolutePath}")
                    onComplete(true)
                    // The early return skips the failure handling, but finally still closes both
                    // streams and posts IDLE.
                    return
                }
            }

            // 下载失败
            LogCatUtils.e("Download", "下载失败: ${response.code} ${response.message}")
            handleDownloadFailure(context, forceUpdate, onComplete)

        } catch (e: Exception) {
            // 捕获其他异常（如文件IO异常等）
            LogCatUtils.e("Download", "下载过程中发生错误", e)
            handleDownloadFailure(context, forceUpdate, onComplete)
        } finally {
            // 无论成功失败都关闭流
            try {
                inputStream?.close()
            } catch (e: Exception) {
                LogCatUtils.e("Download", "关闭输入流时发生错误", e)
            }

            // Each close has its own try, so a failing input close still lets the output stream
            // close.
            try {
                outputStream?.close()
            } catch (e: Exception) {
                LogCatUtils.e("Download", "关闭输出流时发生错误", e)
            }

            // 重置状态为空闲
            statusLiveData.postValue(DownloadStatus.IDLE)
        }
    }

    /**
     * 处理下载失败
     */
    private fun handleDownloadFailure(
        context: Context,
        forceUpdate: Boolean,
        onComplete: (Boolean) -> Unit
    ) {
        // 设置状态为失败
        statusLiveData.postValue(DownloadStatus.FAILED)

        // On the forced path this method calls onComplete(false) only from onMarketNotInstalled;
        // when a market opens, it does not call onComplete.
        if (forceUpdate) {
            // 强制更新失败，跳转应用商店
            AppMarketJumpHelper.jumpToMarket(context, context.packageName, object : AppMarketJumpHelper.OnMarketJumpCallback {
                override fun onMarketNotInstalled() {
                    // The toast is sent to Main because the failure handler can be reached from
                    // the IO coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        ToastUtils.showShort("请前往官网下载新版本")
                    }
                    LogCatUtils.d("AppMarket", "强制更新失败，应用商店未安装")
                    onComplete(false)
                }
            })
        } else {
            // 非强制更新失败，提示重试
            CoroutineScope(Dispatchers.Main).launch {
                ToastUtils.showShort("下载失败，请稍后重试")
            }
            onComplete(false)
        }
    }

    /**
     * 使用应用选择器打开下载链接
     * @param context 上下文对象
     * @param downloadUrl 下载URL
     */
    fun openDownloadWithChooser(context: Context, downloadUrl: String) {
        try {
            // An empty URL opens the market instead of the chooser and reports no result back to
            // the caller.
            if (downloadUrl.isEmpty()){
                AppMarketJumpHelper.jumpToMarket(context, context.packageName, object : AppMarketJumpHelper.OnMarketJumpCallback {
                    override fun onMarketNotInstalled() {
                        CoroutineScope(Dispatchers.Main).launch {
                            ToastUtils.showShort("未找到应用商店")
                        }
                    }
                })
                return
            }
            // 创建Intent
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
            // Required when the context is not an Activity, such as the application context, for
            // startActivity to succeed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // 使用Intent.createChooser()弹出应用选择器
            context.startActivity(Intent.createChooser(intent, "选择浏览器下载"))

        } catch (e: Exception) {
            // Reached when startActivity throws, for example when no activity can handle the
            // intent.
            LogCatUtils.e("Download", "无法打开应用选择器", e)
            CoroutineScope(Dispatchers.Main).launch {
                ToastUtils.showShort("没有可用的应用程序")
            }
        }
    }

    /**
     * 下载APK或跳转到应用商店
     */
    fun downloadApkOrJumpToMarket(
        context: Context,
        downloadUrl: String?,
        isForceUpdate: Boolean,
        onProgress: (Int) -> Unit = {},
        onComplete: (Boolean) -> Unit = {}
    ) {
        // A null URL is not caught here, because null?.isEmpty() == true is false; it goes on to
        // the launch below, where let skips it, so neither callback fires.
        if (downloadUrl?.isEmpty() == true) {
            // 下载URL为空，跳转到应用商店
            if (!isForceUpdate) {
                // Only a non-forced update goes to the market; a forced update with no URL just
                // reports false.
                AppMarketJumpHelper.jumpToMarket(context, context.packageName, object : AppMarketJumpHelper.OnMarketJumpCallback {
                    override fun onMarketNotInstalled() {
                        CoroutineScope(Dispatchers.Main).launch {
                            ToastUtils.showShort("未找到应用商店")
                        }
                        LogCatUtils.d("AppMarket", "设备上未安装对应的应用商店")
                        onComplete(false)
                    }
                })
            } else {
                // 强制更新模式下，下载URL为空时，不进行后续操作
                onComplete(false)
            }
            return
        }

        // 开始下载
        CoroutineScope(Dispatchers.IO).launch {
            downloadUrl?.let {
                downloadApk(context, it, isForceUpdate, onProgress, onComplete)
            }
        }
    }
}
