/*
 * Shows one tab as a single centred text label holding the tab name that was passed in through the
 * fragment's arguments. `newInstance` packs the name and an album id into a Bundle. `onCreate`
 * reads the name back before `onCreateView` builds the label.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class AlbumTabFragment : Fragment() {

    /**
     * Stays empty until `onCreate` reads the arguments, so a fragment built without `newInstance`
     * shows a blank label.
     */
    private var tabName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tabName = it.getString(ARG_TAB_NAME, "")
            @Suppress("UNUSED_VARIABLE")
            val albumId = it.getLong(ARG_ALBUM_ID, 0L)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return TextView(requireContext()).apply {
            text = tabName
            textSize = 16f
            gravity = Gravity.CENTER
        }
    }

    companion object {
        private const val ARG_TAB_NAME = "arg_tab_name"
        private const val ARG_ALBUM_ID = "arg_album_id"

        /**
         * The values go into the arguments Bundle instead of constructor parameters, so they are
         * still there when the framework recreates the fragment.
         */
        fun newInstance(tabName: String, albumId: Long): AlbumTabFragment {
            return AlbumTabFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TAB_NAME, tabName)
                    putLong(ARG_ALBUM_ID, albumId)
                }
            }
        }
    }
}
