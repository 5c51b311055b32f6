/*
 * Shows an album's chapters in a RecyclerView and can mark each row with playback progress and a
 * highlight for the chapter now playing. setList replaces the whole list. setAlbumId turns on
 * progress lookups, and rows query PlaybackHistoryManager with that album ID.
 * setCurrentPlayingChapter redraws only the rows that gain or lose the highlight. Each bind fills
 * in title, play count, duration, progress and highlight, and attaches a click listener that drops
 * clicks coming less than 500 ms after the previous one.
 */
package cn.zalvatec.koudai.main.ui.player.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemChapterBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager

class ChapterAdapter : RecyclerView.Adapter<ChapterAdapter.ViewHolder>() {

    /**
     * Replaced as a whole by setList and never changed in place, so indexes taken from it stay
     * valid until the next setList.
     */
    private var chapters: List<QtfmProgram> = emptyList()

    /**
     * Receives the chapter and its 1-based index in chapters, found with indexOf. If equal
     * chapters repeat, the index of the first one is reported.
     */
    var onChapterClick: ((QtfmProgram, Int) -> Unit)? = null

    // 当前专辑ID，用于获取播放记录
    private var albumId: Long? = null

    // 当前播放的章节ID，用于高亮显示
    var currentPlayingChapterId: Long? = null

    fun setList(list: List<QtfmProgram>) {
        this.chapters = list
        // Redraws every row because no diff between the old and new lists is computed.
        notifyDataSetChanged()
    }

    /**
     * A null album ID hides the progress label on every row.
     */
    fun setAlbumId(albumId: Long?) {
        this.albumId = albumId
        notifyDataSetChanged() // 重新绘制以显示播放进度百分比
    }

    /**
     * Only rows that are in the current list are redrawn. If the highlight moves from id 7 at
     * index 2 to id 9 at index 5, rows 2 and 5 refresh. IDs not found give -1 and are skipped, and
     * passing the same ID again redraws nothing. Assigning currentPlayingChapterId directly
     * changes the field but refreshes no rows.
     */
    fun setCurrentPlayingChapter(chapterId: Long?) {
        val oldId = currentPlayingChapterId
        currentPlayingChapterId = chapterId
        if (oldId != chapterId) {
            // 获取旧的播放位置并更新
            oldId?.let { oldChapterId ->
                val oldPosition = chapters.indexOfFirst { it.id == oldChapterId }
                if (oldPosition >= 0) {
                    notifyItemChanged(oldPosition)
                }
            }

            // 获取新的播放位置并更新
            chapterId?.let { newId ->
                val newPosition = chapters.indexOfFirst { it.id == newId }
                if (newPosition >= 0) {
                    notifyItemChanged(newPosition)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemChapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(chapters[position])
    }

    override fun getItemCount(): Int = chapters.size

    inner class ViewHolder(private val binding: ItemChapterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(chapter: QtfmProgram) {
            binding.chapterTitle.text = chapter.title
            binding.listenCount.text = chapter.playcount

            // 格式化时长显示为 MM:SS 格式
            val durationSeconds = chapter.duration

            // Duration is in seconds and minutes are not capped at 59: 125 becomes "02:05" and
            // 3725 becomes "62:05". Zero or negative values show nothing.
            val durationText = if (durationSeconds > 0) {
                val minutes = durationSeconds / 60
                val seconds = durationSeconds % 60
                String.format("%02d:%02d", minutes, seconds)
            } else {
                ""
            }
            binding.duration.text = durationText

            // 显示播放进度百分比
            albumId?.let { albumId ->
                if (chapter.duration > 0) {
                    // The stored position is divided by duration × 1000, so it is read as
                    // milliseconds. For example, 90000 against a 300-second chapter gives 0.3,
                    // which shows "已播放 30%".
                    val position = PlaybackHistoryManager.getPlayPosition(albumId, chapter.id)
                    if (position > 0) {
                        binding.progress.visibility = View.VISIBLE
                        val percentage = ((position.toFloat() / (chapter.duration * 1000L)) * 100).toInt()
                        // Positions past the end cap at 100, and anything from 95 up shows the
                        // finished label.
                        val clampedPercentage = percentage.coerceIn(0, 100)

                        // 如果进度大于等于95%，显示"已播完"
                        binding.progress.text = if (clampedPercentage >= 95) {
                            "已播完"
                        } else {
                            "已播放 ${clampedPercentage}%"
                        }
                    } else {
                        // Every path that shows no progress sets the label to GONE, because
                        // recycled rows would otherwise keep an older chapter's text.
                        binding.progress.visibility = View.GONE
                    }
                } else {
                    binding.progress.visibility = View.GONE
                }
            } ?: run {
                binding.progress.visibility = View.GONE
            }

            // 设置播放状态高亮
            val isCurrentPlaying = currentPlayingChapterId == chapter.id

            // 设置文字颜色
            val textColor = if (isCurrentPlaying) {
                // 播放中：高亮色
                ContextUtil.requireContext().getColor(R.color.color_FF4444)
            } else {
                // 普通状态：默认色
                ContextUtil.requireContext().getColor(R.color.color_333333)
            }
            binding.chapterTitle.setTextColor(textColor)

            // 设置播放标识View的可见性
            binding.playing.visibility = if (isCurrentPlaying) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }

            // 防重复点击
            binding.root.setOnClickListener {
                // The last click time is stored on the view and updated even for clicks that are
                // dropped. A steady run of taps less than 500 ms apart therefore stays blocked
                // until the user pauses.
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - (it).getLastClickTime()} delayTime = ${500}")
                if (currentTimeMillis - (it).getLastClickTime() >= 500) {
                    // Uses the chapter captured at bind time and looks up its index when the click
                    // happens.
                    onChapterClick?.invoke(
                        chapter,
                        chapters.indexOf(chapter) + 1
                    )
                }
                (it).setLastClickTime(currentTimeMillis)
            }
        }
    }
}
