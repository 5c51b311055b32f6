/*
 * Shows a program's chapters as a list and marks which one is playing and how far each has been
 * heard. The host sets the data with updateChapters, sets the album with setAlbumId and moves the
 * playing marker with updateCurrentPlaying. bind reads the shared fields chapters, albumId and
 * currentPlayingId on every rebind. It looks up the saved position from PlaybackHistoryManager
 * using the album and chapter ids to build the progress label. Clicks go out through
 * onChapterClick.
 */
package cn.zalvatec.koudai.main.ui.player.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemChapterBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager

class PlayerDirectoryAdapter : RecyclerView.Adapter<PlayerDirectoryAdapter.ChapterViewHolder>() {

    /**
     * Receives the tapped chapter and its 1-based position in the current list.
     */
    var onChapterClick: ((QtfmProgram, Int) -> Unit)? = null
    private var chapters: List<QtfmProgram> = emptyList()
    /**
     * Stays null until updateCurrentPlaying is first called, so no row is highlighted before then.
     */
    private var currentPlayingId: Long? = null
    /**
     * While this is null, every row hides its progress label, because the playback history lookup
     * needs an album id.
     */
    private var albumId: Long? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setAlbumId(albumId: Long?) {
        this.albumId = albumId
        // Every visible row is rebound, because each row's progress label depends on the album id.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateChapters(programs: List<QtfmProgram>) {
        chapters = programs
        notifyDataSetChanged()
    }

    /**
     * Only the rows for the old and new ids are rebound, so the rest of the list is left alone.
     */
    fun updateCurrentPlaying(chapterId: Long) {
        val oldId = currentPlayingId
        currentPlayingId = chapterId

        if (oldId != chapterId) {
            // If the old id matches no chapter, indexOfFirst gives -1 and no row is notified. This
            // covers the first call and a list that was replaced.
            val oldIndex = chapters.indexOfFirst { it.id == oldId }
            if (oldIndex >= 0) notifyItemChanged(oldIndex)

            val newIndex = chapters.indexOfFirst { it.id == chapterId }
            if (newIndex >= 0) notifyItemChanged(newIndex)
        }

    }

    override fun getItemCount(): Int = chapters.size

    override fun onBindViewHolder(holder: ChapterViewHolder, position: Int) {
        holder.bind(chapters[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterViewHolder {
        val binding = ItemChapterBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ChapterViewHolder(binding)
    }

    inner class ChapterViewHolder(private val binding: ItemChapterBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(chapter: QtfmProgram) {

            binding.apply {
                // 标题
                chapterTitle.text = chapter.title

                // 收听数
                val playCount = chapter.playcount.takeIf { it.isNotEmpty() } ?: ""
                listenCount.text = playCount

                // 时长
                val seconds = if (chapter.duration > 0) {
                    // For example, a duration of 125 gives 2 and 5, which prints as "02:05". A
                    // duration of 100 minutes or more prints more than two digits for the minutes.
                    val minutes = chapter.duration / 60
                    val remainingSeconds = chapter.duration % 60
                    "%02d:%02d".format(minutes, remainingSeconds)
                } else {
                    ""
                }
                duration.text = seconds

                val currentAlbumId = albumId
                if (currentAlbumId != null && chapter.duration > 0) {
                    // The saved position is in milliseconds, while the chapter duration is in
                    // seconds.
                    val lastPositionMs = PlaybackHistoryManager.getPlayPosition(currentAlbumId, chapter.id)
                    if (lastPositionMs <= 0) {
                        progress.visibility = View.GONE
                    } else {
                        progress.visibility = View.VISIBLE
                        val totalDurationMs = chapter.duration * 1000L
                        // For example, 90,000 ms of a 120 s chapter gives 75 (%). coerceIn caps a
                        // saved position beyond the duration at 100.
                        val progressPercent = ((lastPositionMs.toFloat() / totalDurationMs) * 100).toInt().coerceIn(0, 100)
                        // Anything at 95% or more is labelled as finished rather than showing a
                        // percentage.
                        if (progressPercent >= 95) {
                            progress.text = "已播完"
                        } else {
                            progress.text = "已播放 ${progressPercent}%"
                        }
                    }
                } else {
                    progress.visibility = View.GONE
                }
                // 播放状态样式
                val isPlaying = currentPlayingId == chapter.id
                // The colour is resolved through ContextUtil, not through the view's own context.
                chapterTitle.setTextColor(
                    if (isPlaying) {
                        // 当前播放的标题颜色（如红色）
                        ContextUtil.requireContext().getColor(cn.zalvatec.koudai.R.color.color_FF4444)
                    } else {
                        // 默认标题颜色
                        ContextUtil.requireContext().getColor(cn.zalvatec.koudai.R.color.color_333333)
                    }
                )
                playing.visibility = if (isPlaying) {
                   View.VISIBLE
                } else {
                    View.GONE
                }

                root.singleClick(500L) {
                    // The position is looked up with indexOf when the tap happens, using equality.
                    // If two entries are equal, the first one's position is reported.
                    onChapterClick?.invoke(chapter, chapters.indexOf(chapter) + 1)
                }
            }
        }
    }
}
