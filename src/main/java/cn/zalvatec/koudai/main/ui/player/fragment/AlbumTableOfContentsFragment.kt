/*
 * Shows one album's chapter list in the player screen and marks the chapter that is playing now.
 * The album id comes in through the fragment arguments and is read in onCreate. Once the view
 * exists, the list is fetched off the main thread, sorted by program id and handed to
 * ChapterAdapter. Collectors on the player manager's currentAudio and playerState flows, and the
 * end of each successful load, all call updateCurrentPlayingChapter, so the highlight follows
 * playback. The unsorted list is kept so toggleSortOrder can re-sort it without fetching again.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.databinding.FragmentAlbumTableOfContentsBinding
import cn.zalvatec.koudai.main.ui.player.adapter.ChapterAdapter
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 专辑目录 Fragment
 */
class AlbumTableOfContentsFragment : Fragment() {
    
    /**
     * Non-null only between onCreateView and onDestroyView, and every binding!! in this class
     * relies on that window.
     */
    var binding: FragmentAlbumTableOfContentsBinding? = null
    private var adapter: ChapterAdapter? = null
    /**
     * When this is empty, loadAlbumData does nothing; a non-numeric value passes that check but
     * stops the load at toLongOrNull.
     */
    private var albumId: String = ""
    private val repository = QtfmRepository()
    /**
     * Read inside the background block of loadAlbumData, so a toggle made during a fetch decides
     * the order of that fetch's result.
     */
    private var sortAscending = true
    /**
     * Holds the list in the order the repository returned it, not the displayed order. It stays
     * empty until a fetch returns chapters, and toggleSortOrder does nothing until then.
     */
    private var chapters: List<QtfmProgram> = emptyList()
    
    companion object {
        private const val ARG_ALBUM_ID = "arg_album_id"
        // Passing the id through arguments rather than a field lets the system restore it when it
        // recreates the fragment.
        fun newInstance(albumId: String): AlbumTableOfContentsFragment {
            return AlbumTableOfContentsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ALBUM_ID, albumId)
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            albumId = it.getString(ARG_ALBUM_ID, "") ?: ""
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAlbumTableOfContentsBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        adapter = ChapterAdapter()
        // A non-numeric id gives null here, and the adapter receives that null.
        val albumIdLong = albumId.toLongOrNull()
        adapter?.setAlbumId(albumIdLong)
        binding!!.rvTableOfContents.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@AlbumTableOfContentsFragment.adapter
        }
        // Clicks on chapters whose hasPermission is false do nothing.
        adapter?.onChapterClick = { chapter, position ->
            // 单击目录项：点击章节时播放该专辑的节目列表
            if (chapter.hasPermission()) {
                PlayerHelper.playProgramList(requireContext(), chapter)
            }
        }
        
        // loadAlbumData starts its own coroutine, so this one only adds the delay before that
        // launch.
        viewLifecycleOwner.lifecycleScope.launch {
            // 延迟 100ms 再加载数据
            delay(100)
            loadAlbumData()
        }
        
        observePlaybackState()
    }
    
    private fun getAudioPlayerManager(): AudioPlayerManager {
        return AudioPlayerManager.getInstance(requireContext())
    }
    
    /**
     * 监听当前音频变化和播放器状态变化，更新当前播放项标识
     */
    private fun observePlaybackState() {
        // 监听当前音频变化（切换节目时）
        viewLifecycleOwner.lifecycleScope.launch {
            // The emitted value is ignored and the state is read again from the flows' current
            // values, so both collectors end in the same update.
            getAudioPlayerManager().currentAudio.collectLatest { audioInfo ->
                updateCurrentPlayingChapter()
            }
        }
        
        // 监听播放器状态变化（播放/暂停时）
        viewLifecycleOwner.lifecycleScope.launch {
            getAudioPlayerManager().playerState.collectLatest { state ->
                updateCurrentPlayingChapter()
            }
        }
    }
    
    private fun loadAlbumData() {
        if (albumId.isNotEmpty()) {
            // 使用 lifecycleScope 并添加异常处理
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    // A non-numeric id ends this coroutine silently, with no log entry.
                    val channelId = albumId.toLongOrNull() ?: return@launch
                    
                    // 加载章节列表（在后台线程执行）
                    val (newChapters, sortedChapters) = withContext(Dispatchers.Default) {
                        // One request is made with the arguments 1 and 500, so the list can hold
                        // no more than that single call returns.
                        val programs = repository.getChannelOnDemandPrograms(channelId, 1, 500)
                        
                        if (programs != null && programs.isNotEmpty()) {
                            // 根据排序方式排序
                            val sorted = if (sortAscending) {
                                programs.sortedBy { it.id }
                            } else {
                                programs.sortedByDescending { it.id }
                            }
                            // The unsorted list is returned beside the sorted one so it can be
                            // stored for later re-sorting.
                            Pair(programs, sorted)
                        } else {
                            Pair(emptyList(), emptyList())
                        }
                    }
                    
                    // 在主线程更新 UI
                    if (newChapters.isNotEmpty()) {
                        // A null or empty result skips this branch, so any list already shown
                        // stays on screen.
                        chapters = newChapters
                        adapter?.setList(sortedChapters)
                        
                        // 加载完章节数据后，更新当前播放项标识
                        updateCurrentPlayingChapter()
                    }
                } catch (e: CancellationException) {
                    // Job 被取消时仅记录日志
                    LogCatUtils.d("AlbumTableOfContentsFragment", "loadAlbumData: Job was cancelled")
                } catch (e: Exception) {
                    // Any other failure is only logged, and the previous list and highlight stay
                    // as they were.
                    LogCatUtils.e("AlbumTableOfContentsFragment", "加载专辑数据失败", e)
                }
            }
        }
    }

    /**
     * 更新当前播放章节标识
     */
    private fun updateCurrentPlayingChapter() {
        val currentAudio = getAudioPlayerManager().currentAudio.value
        val playerState = getAudioPlayerManager().playerState.value
        val playingAlbumId = PlaybackHistoryManager.getCurrentAlbumId()
        // For example, if history reports album 42, this fragment's albumId is "42", the state is
        // PAUSED and the current audio id is "1007", chapter 1007 is marked. Any other state
        // clears the mark.
        val isPlayingRightOne =
            // 判断是否是同一个专辑
            playingAlbumId?.toString() == albumId
                    //  并且 播放中 或者 暂停中
                    && (playerState == PlayerState.PLAYING || playerState == PlayerState.PAUSED)
                    && currentAudio != null
        
        // 使用 currentAudio 的 id 作为当前播放章节 ID
        val currentAudioId = if (isPlayingRightOne) {
            // An audio id that is not numeric gives null, which clears the mark.
            currentAudio?.id?.toLongOrNull()
        } else {
            null
        }
        
        // 与 adapter 中当前标识不同时才更新
        if (currentAudioId != adapter?.currentPlayingChapterId) {
            // Updates only when the value changes, so repeated flow emissions with the same
            // chapter skip the adapter.
            adapter?.setCurrentPlayingChapter(currentAudioId)
        }
    }
    
    /**
     * 切换排序方式
     * @param ascending true 为升序，false 为降序
     */
    fun toggleSortOrder(ascending: Boolean) {
        // Stored even when no chapters are loaded yet, so a later load sorts in this order.
        sortAscending = ascending
        if (chapters.isNotEmpty()) {
            // 根据排序方式排序
            val sortedChapters = if (sortAscending) {
                chapters.sortedBy { it.id }
            } else {
                chapters.sortedByDescending { it.id }
            }
            adapter?.setList(sortedChapters)
            // 滚动到顶部
            binding!!.rvTableOfContents.post {
                binding!!.rvTableOfContents.scrollToPosition(0)
            }
        }
    }
}
