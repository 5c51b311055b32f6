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
    private val fragments = listOf(
        EarningsRecordListFragment.newInstance(EarningsRecordItem.RecordType.COIN),
        EarningsRecordListFragment.newInstance(EarningsRecordItem.RecordType.CASH)
    )

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    /**
     * Returns the same instance that createFragment handed out for that position.
     */
    fun getFragment(position: Int): Fragment = fragments[position]
}
