/*
 * Implements one two-argument callback whose behaviour is fixed by kind at construction. Kind 0
 * logs a preload failure and forwards it to RewardAdPreloader.showPreloadToast. Kind 1 tracks a
 * chapter click and opens the album player. Any other kind stores each incoming coroutine context
 * element in an array slot. Each branch casts payload and context to its own types, so a kind that
 * does not match its arguments throws ClassCastException when invoked.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.ui.player.fragment.AlbumTableOfContentsFragment
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.tracker.Tracker

import java.io.Serializable

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

/**
 * 按 [kind] 分派的二元回调
 *
 * [kind] 0 = 预加载失败回调, 1 = 点击章节项 -> 打开专辑播放页, 其他 = 收集协程上下文元素
 * [payload] 按 [kind] 携带对应载荷: kind0=adKey, kind1=专辑 id, 其他=CoroutineContext 数组
 * [context] 按 [kind] 携带上下文: kind0=adCodeId, kind1=所属 Fragment, 其他=计数器 IntRef
 */
@Suppress("UNCHECKED_CAST")
class AdCallbackFunction(private val kind: Int, private val payload: Serializable?, private val context: Any?) :
    Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val code = p1 as String
                val message = p2 as String
                val adKey = payload as String
                LogCatUtils.d("RewardAdPreloader", "预加载失败: $adKey code=$code msg=$message")
                // adKey is passed both as the label and as the key, and context supplies the
                // adCodeId.
                RewardAdPreloader.showPreloadToast(false, adKey, adKey, context as String, code, message)
            }

            1 -> {
                val program = p1 as QtfmProgram
                val index = p2 as Int
                val fragment = context as AlbumTableOfContentsFragment
                Tracker.trackClick(
                    "detail",
                    "chapter_item",
                    mapOf("chapter_id" to program.id.toString(), "chapter_index" to index)
                )
                (payload as Long?)?.let { albumId: Long ->
                    val album =
                        QtfmChannelOnDemand(id = albumId.toLong())
                    // Runs only for a non-null album id; a null payload records the click but
                    // opens nothing.
                    PlayerDetailActivity.startWithAlbum(
                        fragment.requireContext(),
                        album,
                        program.id
                    )
                }
            }

            else -> {
                val element = p2 as CoroutineContext.Element
                val ctx = context as Ref.IntRef
                // Post-increment writes to the slot held before the call, e.g. counter 2 fills
                // slot 2 and leaves 3; the array must have room for every call.
                val index = ctx.element++
                (payload as Array<CoroutineContext?>)[index] = element
            }
        }
        return kotlin.Unit
    }
}
