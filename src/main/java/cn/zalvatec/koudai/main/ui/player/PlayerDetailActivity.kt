/*
 * Shows the full-screen player detail screen, which slides in from the bottom and slides out the
 * same way when it finishes. The companion helpers launch it with REORDER_TO_FRONT, so an existing
 * instance is brought forward and gets onNewIntent instead of a new one being created. The helpers
 * put the album id, the serialized album, an optional program id and an entry source in the
 * extras. initData hands the incoming album to PlayerDetailViewModel to choose and run the initial
 * playback. initView binds the shared AudioPlayerManager, applies the launch ids, builds the
 * controllers around one binding, view model and player, and reports a page view.
 */
package cn.zalvatec.koudai.main.ui.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityPlayerDetailBinding
import cn.zalvatec.koudai.main.ui.player.controller.PlayerAdController
import cn.zalvatec.koudai.main.ui.player.controller.PlayerAlbumUiBinder
import cn.zalvatec.koudai.main.ui.player.controller.PlayerBottomSheetLauncher
import cn.zalvatec.koudai.main.ui.player.controller.PlayerControlsBinder
import cn.zalvatec.koudai.main.ui.player.controller.PlayerFloatingController
import cn.zalvatec.koudai.main.ui.player.vm.PlayerDetailViewModel
import cn.zalvatec.koudai.main.ui.player.vm.PlayerNewIntentOutcome
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import cn.zalvatec.koudai.main.utils.track.TrackContext
import cn.zalvatec.tracker.Tracker

/**
 * The generic parameters are the base types, so methods cast viewModel and binding to
 * PlayerDetailViewModel and ActivityPlayerDetailBinding.
 */
class PlayerDetailActivity : BaseActivity<ViewBinding, ViewModel>() {

    companion object {
        const val EXTRA_ALBUM_DATA  = "extra_album_data"
        const val EXTRA_ALBUM_ID    = "extra_album_id"
        const val EXTRA_PROGRAM_ID  = "extra_program_id"

        /** 入口来源统计参数 */
        const val EXTRA_SOURCE = "extra_source"

        /**
         * Starts with no extras, so the view model works from its existing state; the slide-in
         * animation is applied only when the context is an Activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, PlayerDetailActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.slide_in_bottom, 0)
            }
        }

        /** 携带专辑数据打开播放详情，并可指定开始播放的节目ID */
        fun startWithAlbum(
            context: Context,
            album: QtfmChannelOnDemand,
            programId: Long? = null,
            source: String? = null
        ) {
            val intent = Intent(context, PlayerDetailActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                putExtra(EXTRA_ALBUM_ID, album.id)  // Long，使用 Intent.extra
                // The cast selects the Serializable overload of putExtra; initData and
                // toAlbumDetailActivity read this extra back.
                putExtra(EXTRA_ALBUM_DATA, album as java.io.Serializable)
                // A null program id leaves the extra out, which readers turn into -1 and then
                // null.
                programId?.let { putExtra(EXTRA_PROGRAM_ID, it) }  // Long，使用 Intent.extra
                source?.let { putExtra(EXTRA_SOURCE, it) }  // String，使用 Intent.extra
            }
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.slide_in_bottom, 0)
            }
        }

        @Deprecated("请从 Intent.EXTRA_ALBUM_ID 读取album_id")
        fun getCurrentAlbumId(): Long? = PlaybackHistoryManager.getCurrentAlbumId()
    }

    /** 入口来源值 */
    object Source {
        const val PLAYER_BAR = "player_bar"   // 底部播放条
        const val SHELF      = "shelf"        // 书架
        const val HOME       = "home"         // 首页
        const val DETAIL     = "detail"       // 详情页
    }

    /**
     * These are assigned only in initView; onResume and onDestroy use floatingController and
     * bottomSheets, so they rely on initView having run.
     */
    private lateinit var audioPlayerManager: AudioPlayerManager
    private lateinit var adController: PlayerAdController
    private lateinit var floatingController: PlayerFloatingController
    private lateinit var bottomSheets: PlayerBottomSheetLauncher
    private lateinit var controlsBinder: PlayerControlsBinder
    private lateinit var albumUi: PlayerAlbumUiBinder

    override fun finish() {
        super.finish()
        // Called after super.finish so the exit animation replaces the default one.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    /**
     * 跳转到专辑详情页
     * 优先使用自己播放的专辑ID，跳转到自己播放的专辑
     */
    private fun toAlbumDetailActivity() {
        // The album id comes from vm.albumId first and falls back to vm.currentAlbumId.
        val vm = viewModel as PlayerDetailViewModel
        // 优先使用自己播放的专辑ID
        val albumId = vm.albumId ?: vm.currentAlbumId
        if (albumId != null) {
            // 尝试从ViewModel获取已加载的专辑数据
            val album = vm.albumDetail.value?.takeIf { it.id == albumId }
                ?: (intent.getSerializableExtra(EXTRA_ALBUM_DATA) as? QtfmChannelOnDemand)

            if (album != null) {
                AlbumDetailActivity.start(this, album)
            }
        } else {
            ToastUtils.showShort("无法获取专辑信息")
        }
    }

    /**
     * The casts to PlayerDetailViewModel throughout rely on this concrete type.
     */
    override fun createViewModel(): ViewModel = PlayerDetailViewModel()

    override fun getViewBinding(): ViewBinding {
        return ActivityPlayerDetailBinding.inflate(layoutInflater)
    }

    override fun initData() {
        super.initData()
        val vm = viewModel as PlayerDetailViewModel
        // 直接从Intent提取专辑
        val incomingAlbum = intent.getSerializableExtra(EXTRA_ALBUM_DATA) as? QtfmChannelOnDemand
        // 准备初始化数据
        vm.prepareInitData(incomingAlbum)

        // 解析初始化动作并执行
        val action = vm.resolveInitPlaybackAction()
        // Resolving and executing are separate steps, and this runs every time initData is called.
        vm.executeInitPlaybackAction(action)
    }



    override fun initView() {
        val vm = viewModel as PlayerDetailViewModel
        val binding = this.binding as ActivityPlayerDetailBinding
        audioPlayerManager = AudioPlayerManager.getInstance(this)
        vm.bindAudioPlayer(audioPlayerManager)

        // 从Intent读取参数
        val albumId = intent.getLongExtra(EXTRA_ALBUM_ID, -1).takeIf { it != -1L }
        val programId = intent.getLongExtra(EXTRA_PROGRAM_ID, -1).takeIf { it != -1L }
        vm.applyLaunchIntent(albumId, programId)

        setStatusBarTextColor(false)

        // A click acts only if at least 500 ms have passed since the last recorded click on that
        // view, and every click resets the time. Example: after a click at 1000 ms, clicks at 1300
        // and 1700 are both ignored, because 1700 − 1300 = 400.
        binding.b.setOnClickListener({ val currentTimeMillis = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - it.lastClickTime} delayTime = ${500L}")
            if (currentTimeMillis - it.lastClickTime >= 500L) {
                finish() }
            it.lastClickTime = currentTimeMillis
        })

        // Uses the same 500 ms debounce as the close button, but opens album detail.
        binding.c.setOnClickListener({ val currentTimeMillis = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - it.lastClickTime} delayTime = ${500L}")
            if (currentTimeMillis - it.lastClickTime >= 500L) {
                toAlbumDetailActivity() }
            it.lastClickTime = currentTimeMillis
        })

        binding.s.setOnClickListener({ val currentTimeMillis = System.currentTimeMillis()
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - it.lastClickTime} delayTime = ${500L}")
            if (currentTimeMillis - it.lastClickTime >= 500L) {
                toAlbumDetailActivity() }
            it.lastClickTime = currentTimeMillis
        })

        // The order matters: bottomSheets is passed into controlsBinder, and controlsBinder is
        // passed into albumUi.
        adController = PlayerAdController(lifecycleScope, this)
        floatingController = PlayerFloatingController(this, binding)
        bottomSheets = PlayerBottomSheetLauncher(this, binding, vm, audioPlayerManager)
        controlsBinder = PlayerControlsBinder(this, binding, lifecycleScope, vm, audioPlayerManager, bottomSheets)
        albumUi = PlayerAlbumUiBinder(this, binding, vm, audioPlayerManager, controlsBinder)
        // bind runs before the tracking ids are read from controlsBinder.
        controlsBinder.bind()

        // 页面PV埋点：进入播放器即上报一次，含书籍/章节ID与入口来源
        val trackBookId = controlsBinder.trackBookId()
        val trackChapterId = controlsBinder.trackChapterId()
        // A missing source is reported as an empty string.
        val trackSource = intent.getStringExtra(EXTRA_SOURCE)
        TrackContext.setPid("player")
        Tracker.trackPV(
            "player",
            mapOf(
                "book_id" to trackBookId,
                "chapter_id" to trackChapterId,
                "source" to (trackSource ?: "")
            )
        )

        // Observers start only after every controller exists.
        albumUi.setupGuessLikeSection()
        albumUi.observeViewModelData()
        albumUi.observeBookshelfOperation()
        floatingController.setup()
        adController.observeRewardAdResult()

        // 设置当前音频信息和卡片封面
        val currentAudio = audioPlayerManager.currentAudio.value
        if (currentAudio != null) {
            controlsBinder.updateAudioInfo(currentAudio)
        }
    }

    override fun onDestroy() {
        // The controllers are released before super.onDestroy.
        bottomSheets.release()
        floatingController.release()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        floatingController.onResume()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so initData and toAlbumDetailActivity read the new extras.
        setIntent(intent)
        val vm = viewModel as PlayerDetailViewModel
        // 从Intent提取参数
        val albumId = intent?.getLongExtra(EXTRA_ALBUM_ID, -1L)?.takeIf { it != -1L }
        val programId = intent?.getLongExtra(EXTRA_PROGRAM_ID, -1L)?.takeIf { it != -1L }
        // 处理新Intent，成功处理专辑变化时重新初始化
        val outcome = vm.handleNewIntent(albumId, programId)
        // Only an album change triggers re-initialisation; every other outcome keeps the current
        // state.
        if (outcome == PlayerNewIntentOutcome.AlbumChanged) {
            initData()
        }
    }
}
