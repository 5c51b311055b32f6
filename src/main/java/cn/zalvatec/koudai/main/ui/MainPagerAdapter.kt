/*
 * Supplies ViewPager2 with the four main tabs and makes a new fragment instance each time a page
 * is created. Position 3, like any other value, falls to the me tab.
 */
package cn.zalvatec.koudai.main.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.zalvatec.koudai.main.ui.cash.CashFragment
import cn.zalvatec.koudai.main.ui.classify.ClassifyFragment
import cn.zalvatec.koudai.main.ui.homepage.HomePageFragment
import cn.zalvatec.koudai.main.ui.me.MeFragment

/** 主页四个标签：0 首页、1 分类、2 领现金、3 我的。 */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 4

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> HomePageFragment()
        1 -> ClassifyFragment()
        2 -> CashFragment()
        else -> MeFragment()
    }
}
