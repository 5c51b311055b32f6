/*
 * Forwards a long press on a card to the adapter's onItemLongClick, passing the bound item and the
 * card's root view.
 */
package cn.zalvatec.koudai.main.ui.me.adapter

import android.view.View
import cn.zalvatec.koudai.databinding.ItemAllCardBinding
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand

class AllCardLongClickListener(
    private val item: QtfmChannelOnDemand,
    private val adapter: AllAdapter,
    private val binding: ItemAllCardBinding
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        item.title
        adapter.onItemLongClick?.invoke(item,binding.root)
        // The press is consumed even when no callback is set.
        return true
    }
}
