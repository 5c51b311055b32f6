/*
 * Binds PlayerDetailViewModel LiveData to the album title, the favourite state and a two-column
 * guess-you-like list. Observers are tied to the activity's lifecycle. The favourite state reaches
 * PlayerControlsBinder.updateFavoriteUI from two sources, so it is redrawn both when the album
 * detail arrives and when the bookshelf flag changes. setupGuessLikeSection configures the
 * RecyclerView fed by guessLikeAdapter. observeBookshelfOperation wraps each operation result into
 * a Result.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.views.StaggeredSpacingItemDecoration
import cn.zalvatec.koudai.databinding.ActivityPlayerDetailBinding
import cn.zalvatec.koudai.main.ui.player.adapter.GuessLikeRecommendAdapter
import cn.zalvatec.koudai.main.ui.player.vm.PlayerDetailViewModel

class PlayerAlbumUiBinder(
    private val activity: FragmentActivity,
    val binding: ActivityPlayerDetailBinding,
    private val viewModel: PlayerDetailViewModel,
    private val audioPlayerManager: AudioPlayerManager,
    private val controlsBinder: PlayerControlsBinder
) {
    /**
     * Created on first access; the same instance is attached in setupGuessLikeSection and filled
     * by the guessLikeList observer, whichever runs first.
     */
    val guessLikeAdapter by lazy { GuessLikeRecommendAdapter() }

    /**
     * 设置 ViewModel 观察者
     */
    fun observeViewModelData() {
        // 观察专辑/收听内容详情数据
        viewModel.albumDetail.observe(activity) { albumDetail ->
            binding.y.text = albumDetail?.title
            // Reads the current bookshelf flag so the favourite UI matches it once the album
            // detail loads; a null value counts as not added.
            controlsBinder.updateFavoriteUI(viewModel.isAddedToBookshelf.value == true)
        }

        // 观察加入收听状态
        viewModel.isAddedToBookshelf.observe(activity) { isAdded ->
            controlsBinder.updateFavoriteUI(isAdded)
        }

        // 观察加载状态
        viewModel.isLoading.observe(activity) { isLoading ->
        }

        // 观察错误消息
        viewModel.errorMessage.observe(activity) { errorMessage ->
        }

        //观察猜你喜欢
        viewModel.guessLikeList.observe(activity) { appexhibTwoList ->
            guessLikeAdapter.setList(appexhibTwoList)
        }
    }

    /**
     * 设置底部猜你喜欢布局
     * */
    fun setupGuessLikeSection() {
        binding.p.apply {
            // 使用瀑布流2列布局
            layoutManager = androidx.recyclerview.widget.StaggeredGridLayoutManager(2, androidx.recyclerview.widget.RecyclerView.VERTICAL).apply {
                reverseLayout = false
                // GAP_HANDLING_NONE keeps items in the positions they were laid out in instead of
                // letting the layout manager move them to close column gaps.
                gapStrategy = androidx.recyclerview.widget.StaggeredGridLayoutManager.GAP_HANDLING_NONE
            }
            adapter = guessLikeAdapter
            // With no item animator, list updates from setList are drawn without change
            // animations.
            itemAnimator = null
            isNestedScrollingEnabled = true
            // 添加间距装饰器
            val spacingPx = (10 * ContextUtil.requireContext().getResources().getDisplayMetrics().density).toInt()
            // Spacing is 10dp converted to pixels and truncated by toInt, e.g. 10 × density 2.75 =
            // 27.5, giving 27px; each call of setupGuessLikeSection adds one more decoration.
            addItemDecoration(StaggeredSpacingItemDecoration(2, spacingPx))
        }
    }

    /**
     * 观察加入收听/取消加入收听操作结果
     */
    fun observeBookshelfOperation() {
        // result.first is the success flag and result.second the message; on failure the message
        // becomes the Exception's message.
        viewModel.bookshelfOperationResult.observe(activity) { result ->
            (if (result.first) Result.success(result.second) else Result.failure(Exception(result.second))).onSuccess { message ->
            }.onFailure { exception ->
            }
        }
    }
}
