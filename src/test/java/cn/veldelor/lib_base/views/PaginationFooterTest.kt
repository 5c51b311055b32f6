/*
 * Builds a RecyclerView with a BaseQuickAdapter inside a real activity. It drives the RecyclerView
 * pagination extensions through the no-more, error, loading and hidden states, reading the footer
 * the helper adds as the adapter's footer. Updates the helper posts need the main looper idled
 * before the footer is checked, while the error state is checked straight after its call.
 */
package cn.veldelor.lib_base.views

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.zalvatec.koudai.lib_base.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The pagination footer that PaginationHelper adds to a list: no more, error with retry, loading, hidden. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaginationFooterTest {

    @Test
    fun footerFollowsThePaginationState() {
        // Attached to a window, so the helper's posted updates run.
        val context = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            override fun convert(holder: BaseViewHolder, item: String) {}
        }
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        context.setContentView(list)
        list.setOnLoadMoreListener {}
        // Runs the main looper's pending tasks, so posted footer updates take effect before the
        // asserts.
        val idle = { shadowOf(Looper.getMainLooper()).idle() }

        list.setHasMore(false)
        idle()
        // The footer is the first child of the adapter's footer layout, and this same view is
        // checked for every later state.
        val footer = adapter.footerLayout!!.getChildAt(0)
        // A part counts as shown only when its own visibility is VISIBLE. The footer's own
        // visibility is checked separately.
        fun shown(id: Int) = footer.findViewById<View>(id).visibility == View.VISIBLE
        assertTrue(footer.visibility == View.VISIBLE && shown(R.id.tvNoMore) && !shown(R.id.llLoading) && !shown(R.id.llError))
        assertEquals("没有更多数据了", footer.findViewById<TextView>(R.id.tvNoMore).text.toString())

        var retried = 0
        list.setPaginationError("网络错误") { retried++ }
        assertTrue(shown(R.id.llError) && !shown(R.id.tvNoMore))
        assertEquals("网络错误", footer.findViewById<TextView>(R.id.tvErrorText).text.toString())
        // Clicking retry calls the lambda passed with the error, so retried becomes 1.
        footer.findViewById<View>(R.id.tvRetry).performClick()
        assertEquals(1, retried)

        // After resetPagination, setting loading shows only the loading part, with neither the
        // error nor the no-more text.
        list.resetPagination()
        list.setPaginationLoading(true)
        idle()
        assertTrue(shown(R.id.llLoading) && !shown(R.id.llError) && !shown(R.id.tvNoMore))

        // With "no more" hidden, the end of the list shows no footer at all.
        list.setPaginationHideNoMore(true)
        list.setHasMore(false)
        idle()
        assertEquals(View.GONE, footer.visibility)
    }
}
