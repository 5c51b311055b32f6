/*
 * Fills the album detail screen from untyped results: each instance is a one-argument function
 * whose kind, fixed at construction, decides which type the result is cast to and which views or
 * activity fields it updates. It shares state only through the activity, reading its binding and
 * view model and writing loadingInProgress and albumTitle. A result of the wrong type for its kind
 * fails at the cast.
 */
package cn.zalvatec.koudai.main.ui.player

import android.view.View
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.NumberToScoreConverter
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityAlbumDetailBinding
import cn.zalvatec.koudai.main.ui.player.vm.AlbumDetailViewModel
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * 根据kind区分回调类型处理
 * kind:
 *  - 0: loadingInProgress 重置
 *  - 1: 封面与元数据加载
 *  - 2: 书架状态变更（isAddedToBookshelf）
 *  - 其他: 加书架结果 Pair(Boolean, String?)
 */
class AlbumDetailCallback(
    private val activity: AlbumDetailActivity,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * The getter re-reads and casts activity.binding on every access, so the activity must already
     * hold an album detail binding whenever a branch touches the views.
     */
    private val binding: ActivityAlbumDetailBinding
        get() = activity.binding as ActivityAlbumDetailBinding

    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                // Only false changes the flag; a null or non-Boolean result throws at this cast.
                if (!(result as Boolean)) {
                    activity.loadingInProgress = false
                }
                // true 时不改变值
            }
            1 -> {
                // The cast is nullable, so a null result skips the whole block and leaves the
                // views unchanged.
                val data = result as QtfmChannelOnDemand?
                data?.let {
                    // Takes the largest thumbnail present, then medium, then small, and uses an
                    // empty string when thumbs is null or all three are null.
                    val coverUrl = it.thumbs?.largeThumb ?: it.thumbs?.mediumThumb ?: it.thumbs?.smallThumb ?: ""
                    GlideUtil.loadImageWithRadius(activity,coverUrl,binding.ivAlbumCover,6)
                    binding.tvAlbumTitle.text = it.title
                    activity.updateToolbarTitle()
                    val host = it.podcasters.firstOrNull()
                    // With no podcasters, firstOrNull gives null and the host reads "未知".
                    binding.tvHost.text = "主播: ${host?.nickname ?: "未知"}"
                    val score = NumberToScoreConverter.convertToScore(it.popularity, it.id)
                    binding.tvRating.text = score

                    val random = Random.nextDouble()
                    // This local shadows the invoke parameter and rounds a value in [0,1) to one
                    // decimal: 0.437 becomes 4.37, then 4, then 0.4, so it ranges from 0.0 to 1.0.
                    val result = (random * 10).roundToInt()/10.0
                    LogCatUtils.d("随机数：$result", it.playcount)
                    LogCatUtils.d("随机数：$result", it)
                    // A non-empty playcount is shown as it is; an empty one shows the rounded
                    // value with "万" appended, such as "0.4万".
                    binding.tvHot.text = if (it.playcount.isNotEmpty()) {
                        it.playcount
                    }else{
                        result.toString()+"万"
                    }


                    binding.tvChapters.text = it.programCount.toString()
                    binding.tvUpdateStatus.text = if (it.isFinished == 1) "已完结" else "连载中"
                    // The description is stored on the activity first, because the intro text
                    // below reads it back through activity.albumTitle.
                    activity.albumTitle = it.description
                    binding.tvIntroDescription.apply {
                        setMaxLinesOnShrink(6)
                        setToExpandHint("更多")
                        setExpandHintColor(activity.getColor(R.color.color_FF4444))
                        setShrinkHintColor(activity.getColor(R.color.color_FF4444))
                        setExpandHintShow(true)
                        setShrinkHintShow(true)
                        setNeedExpand(true)
                        setText(activity.albumTitle)
                    }

                    // At most three names are kept, one for each tag view.
                    val tagNames = it.attributes.map { attr -> attr.name }.take(3)
                    // Views are matched by index: with two names the third view is GONE, and with
                    // none all three are hidden.
                    listOf(
                        binding.tvTagCommunication,
                        binding.tvTagReading,
                        binding.tvTagPsychology
                    ).forEachIndexed { index, tv ->
                        if (index < tagNames.size) {
                            tv.visibility = View.VISIBLE
                            tv.text = tagNames[index]
                        } else {
                            tv.visibility = View.GONE
                        }
                    }
                }
            }
            2 -> {
                val isAdded = result as Boolean
                if (isAdded){
                    // The icon goes in the top slot; the nulls clear the left, right and bottom
                    // drawables.
                    binding.btnAddToBookshelf.setCompoundDrawablesWithIntrinsicBounds(null,activity.resources.getDrawable(R.drawable.icon_remove_book_shelf,activity.theme),null,null)
                    binding.btnAddToBookshelf.text = "已加书架"
                    binding.btnAddToBookshelf.setTextColor(activity.getColor(R.color.color_818181))
                }else{
                    binding.btnAddToBookshelf.setCompoundDrawablesWithIntrinsicBounds(null,activity.resources.getDrawable(R.drawable.icon_add_book_shelf,activity.theme),null,null)
                    binding.btnAddToBookshelf.text = "加书架"
                    binding.btnAddToBookshelf.setTextColor(activity.getColor(R.color.color_333333))
                }
            }
            else -> {
                val pair = result as Pair<Boolean, String?>
                val (success, msg) = pair
                if (success) {
                    // 读取最新书架状态给出用户提示
                    if ((activity.viewModel as AlbumDetailViewModel).isAddedToBookshelf.value == true) {
                        ToastUtils.showShort("加入书架成功!可在\"我的—书架\"查看")
                    } else {
                        ToastUtils.showShort("已从书架移除")
                    }
                } else {
                    // A failure with a null message shows no toast.
                    if (msg != null) ToastUtils.showShort(msg)
                }
            }
        }
    }
}
