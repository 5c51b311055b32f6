/*
 * Deletes an album according to fragmentType: 0 treats the fragment as BookShelfFragment and runs
 * deleteFromBookshelf in a coroutine tied to its view lifecycle, while any other value treats it
 * as AllFragment. In that second case the album is stripped from the stored listened-album list,
 * then the view model removes it and a toast confirms the deletion.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import kotlinx.coroutines.launch

class FragmentDeleteAction(
    private val fragment:BaseFragment<*, *>,
    private val album: QtfmChannelOnDemand,
    private  val fragmentType:Int
): Function0<Unit> {
    override fun invoke() {
        when(fragmentType){
            0->{
                // If fragmentType does not match the fragment's actual class, this cast throws
                // ClassCastException.
                fragment as BookShelfFragment
                // 删除
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    // The coroutine runs in the view lifecycle's scope, so it is cancelled if the
                    // view is destroyed first.
                    deleteFromBookshelf(fragment, album)
                }
            }
            else->{
                fragment as AllFragment
                val albumId = album.id
                // 从历史记录中移除
                try {
                    // 获取当前听过的专辑ID列表
                    val listenedIds =
                        PlaybackHistoryManager.getListenedAlbumIds()
                    // 从列表中移除当前专辑ID
                    val newListenedIds = listenedIds.filter { it.albumId != albumId }
                    // 保存更新后的列表
                    val json = PlaybackHistoryManager.GsonHelper.toJson(newListenedIds)

                    // The whole filtered list is saved as JSON under this key, replacing the
                    // earlier value.
                    SharedPreferencesUtil.putString(
                        "listened_album_ids",
                        json
                    )
                } catch (e: Exception) {
                    // A failure here is only logged; removeAlbum and the toast still run
                    // afterwards.
                    LogCatUtils.e("PlaybackHistoryManager", "移除听过的专辑ID失败", e)
                }
                // 调用ViewModel的方法删除书籍
                (fragment.viewModel).removeAlbum(album)
                // 提示书目已删除
                ToastUtils.showShort("书目已删除")

            }
        }
    }
}
