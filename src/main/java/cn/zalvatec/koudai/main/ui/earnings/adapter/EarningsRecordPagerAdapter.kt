package cn.zalvatec.koudai.main.ui.earnings.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import cn.zalvatec.koudai.main.ui.earnings.fragment.EarningsRecordListFragment
import cn.zalvatec.koudai.main.ui.earnings.model.EarningsRecordItem

class EarningsRecordPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    /**
     * Both fragments are built once and reused, so position 0 is always coin records and 1 cash
     * records.
     */
    private val fragmentManager = fragmentActivity.supportFragmentManager

    private val fragments = listOf(
        EarningsRecordListFragment.newInstance(EarningsRecordItem.RecordType.COIN),
        EarningsRecordListFragment.newInstance(EarningsRecordItem.RecordType.CASH)
    )

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    /**
     * Returns the instance currently held by the fragment manager for that position, or the one
     * createFragment hands out if none is held yet.
     */
    fun getFragment(position: Int): Fragment =
        fragmentManager.findFragmentByTag("f${getItemId(position)}") ?: fragments[position]
}
