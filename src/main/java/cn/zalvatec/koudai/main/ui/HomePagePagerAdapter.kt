/*
 * Feeds a ViewPager2 from a fixed list: the page count is the list size, and each position returns
 * the list's fragment at that index.
 */
package cn.zalvatec.koudai.main.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** Pages of the home tab (and the classify tab): one page per fragment of the given list. */
class HomePagePagerAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
