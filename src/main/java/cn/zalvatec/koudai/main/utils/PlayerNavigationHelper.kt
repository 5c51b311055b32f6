/*
 * Opens the player detail screen from a fragment or an activity, handing it an album when one can
 * be found. Both entry points launch a coroutine in a lifecycle scope and call
 * getAlbumForNavigation, which moves to the IO dispatcher and tries sources in order: the current
 * or last played album fetched fresh, then a caller-supplied item, then a JSON copy kept in
 * preferences, then the first entry of a network list. A null album or a thrown exception both end
 * in the plain start without an album. The fragment path can also dismiss a dialog fragment once
 * the screen is started.
 */
package cn.zalvatec.koudai.main.utils

import android.app.Activity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 跳转播放页工具（支持 Fragment/Activity）
 * 优先使用播放记录，回退到热门榜第一条数据
 */
object PlayerNavigationHelper {

    /**
     * One shared instance, used only to turn the persisted JSON back into a QtfmChannelOnDemand.
     */
    private val gson: Gson = Gson()

    /**
     * 跳转播放详情页（Fragment版本）
     * 优先使用播放记录，回退到热门榜第一条数据
     */
    fun navigateToPlayerPage(fragment: Fragment, dismissDialog: Boolean = true) {
        // 使用 Fragment 的 viewLifecycleOwner，确保在视图销毁时自动取消
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Suspends while the album is resolved off the main thread, so the fragment may be
                // detached by the time this returns.
                val album = getAlbumForNavigation()
                // 在 lifecycleScope 中，协程会在 Fragment 视图销毁时自动取消
                // 如果 Fragment 已销毁，isAdded 会返回 false
                if (!fragment.isAdded) {
                    // requireContext throws when the fragment is not attached, so leaving here
                    // avoids that crash.
                    return@launch
                }
                
                if (album != null) {
                    // 有数据时带上专辑跳转
                    PlayerDetailActivity.startWithAlbum(fragment.requireContext(), album)
                } else {
                    // 没有数据时直接启动播放页
                    PlayerDetailActivity.start(fragment.requireContext())
                }
                
                // The dialog is dismissed only after the start call, so it stays visible if
                // starting fails and control moves to the catch block.
                if (dismissDialog && fragment is DialogFragment) {
                    fragment.dismiss()
                }
            } catch (e: Exception) {
                LogCatUtils.e("PlayerNavigationHelper", "跳转播放页失败", e)
                // The same attachment check as above, because the failure may have happened after
                // the fragment was detached.
                if (!fragment.isAdded) {
                    return@launch
                }
                PlayerDetailActivity.start(fragment.requireContext())
                if (dismissDialog && fragment is DialogFragment) {
                    fragment.dismiss()
                }
            }
        }
    }

    /**
     * 跳转播放详情页（Activity版本）
     * 优先使用播放记录，回退到热门榜第一条数据
     * 
     * @param activity Activity 实例
     * @param cachedHotRankFirstItem 可选的热门榜第一条数据（没有播放记录时优先使用，如果提供）
     */
    fun navigateToPlayerPage(activity: Activity, cachedHotRankFirstItem: QtfmChannelOnDemand? = null) {
        // lifecycleScope exists only on LifecycleOwner, so a plain Activity skips the lookup
        // entirely and opens the page at once.
        if (activity !is LifecycleOwner) {
            // 如果不是 LifecycleOwner，直接启动无数据的页面
            PlayerDetailActivity.start(activity)
            return
        }
        activity.lifecycleScope.launch {
            try {
                val album = getAlbumForNavigation(cachedHotRankFirstItem)
                if (album != null) {
                    PlayerDetailActivity.startWithAlbum(activity, album)
                } else {
                    PlayerDetailActivity.start(activity)
                }
            } catch (e: Exception) {
                // Cancellation is passed on so that a destroyed activity does not go on to start
                // the fallback page.
                if (e is CancellationException) throw e
                LogCatUtils.e("PlayerNavigationHelper", "跳转播放页失败", e)
                PlayerDetailActivity.start(activity)
            }
        }
    }

    /**
     * 获取用于跳转的数据
     * 优先级：当前/上次播放的专辑 -> 传入的热门榜第一条 -> 缓存的热门榜第一条（MMKV） -> 接口请求热门榜第一条
     * 
     * 规则：
     * - 未播放：使用传入的或 MMKV 缓存的热门榜第一条，都没有时请求接口
     * - 播放过：获取该专辑的最新数据（不缓存）
     * 
     * @param cachedHotRankFirstItem 可选的热门榜第一条数据（没有播放记录时优先使用）
     */
    private suspend fun getAlbumForNavigation(cachedHotRankFirstItem: QtfmChannelOnDemand? = null): QtfmChannelOnDemand? {
        // Network and preference reads run on IO; the launch block resumes on the lifecycle
        // scope's main dispatcher before any start call.
        return withContext(Dispatchers.IO) {
            val repository = QtfmRepository()
            
            // 1. 尝试获取当前播放的专辑ID或上次播放的专辑ID
            val albumId = PlaybackHistoryManager.getCurrentAlbumId()
                ?: PlaybackHistoryManager.getLastPlayedAlbumId()

            // Playback history takes priority: when it exists but the detail request fails, the
            // result is null and the hot-rank sources are not tried, so the page opens without an
            // album.
            if (albumId != null) {
                // 情况1：有播放记录，从接口获取该专辑的最新数据（不缓存）
                try {
                    repository.getChannelOnDemandDetail(albumId)
                } catch (e: Exception) {
                    LogCatUtils.e("PlayerNavigationHelper", "获取专辑详情失败: $albumId", e)
                    null
                }
            } else {
                // 情况2：没有播放记录（未播放），使用缓存的热门榜第一条数据
                if (cachedHotRankFirstItem != null) {
                    // 使用传入的内存中的热门榜第一条数据
                    LogCatUtils.d("PlayerNavigationHelper", "使用内存缓存的热门榜第一条数据")
                    // A caller-supplied item skips both the preference read and the network
                    // request.
                    return@withContext cachedHotRankFirstItem
                }
                // 检查是否有缓存的热门榜第一条数据
                val cached = run {
                    // 从 MMKV 读取缓存的热门榜第一条数据
                    val cachedJson = SharedPreferencesUtil.getString("cached_hot_rank_first_item", "")
                    // The empty default means nothing is stored; unreadable JSON is logged and
                    // treated the same way, which leads on to the network request.
                    if (cachedJson.isNotEmpty()) {
                        try {
                            gson.fromJson(cachedJson, QtfmChannelOnDemand::class.java)
                        } catch (e: Exception) {
                            LogCatUtils.e("PlayerNavigationHelper", "解析缓存的热门榜第一条数据失败", e)
                            null
                        }
                    } else {
                        null
                    }
                }
                
                if (cached != null) {
                    // 使用缓存的热门榜第一条数据（MMKV 持久化）
                    LogCatUtils.d("PlayerNavigationHelper", "使用 MMKV 缓存的热门榜第一条数据")
                    cached
                } else {
                    // 缓存不存在，从接口获取热门榜第一条数据
                    LogCatUtils.d("PlayerNavigationHelper", "缓存不存在，使用接口获取热门榜第一条数据")
                    try {
                        // Asks for page 1 with 21 items ordered by update and keeps only the
                        // first; a null or empty list yields null.
                        val hotRank = repository.getChannelOnDemands(
                            page = 1,
                            pagesize = 21,
                            order = "byupdate"
                        )?.firstOrNull()
                        hotRank
                    } catch (e: Exception) {
                        LogCatUtils.e("PlayerNavigationHelper", "获取热门榜数据失败", e)
                        null
                    }
                }
            }
        }
    }
}
