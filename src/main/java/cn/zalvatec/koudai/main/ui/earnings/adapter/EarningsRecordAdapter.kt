/*
 * Shows earnings records as list rows through view binding: onCreateDefViewHolder inflates the row
 * binding into the inner holder, and convert passes each item to bind. The amount's sign picks the
 * prefix and colour, while desc supplies the shown text.
 */
package cn.zalvatec.koudai.main.ui.earnings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ItemEarningsRecordBinding
import cn.zalvatec.koudai.main.ui.earnings.model.EarningsRecordItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EarningsRecordAdapter : BaseQuickAdapter<EarningsRecordItem, EarningsRecordAdapter.EarningsRecordViewHolder>(R.layout.item_earnings_record) {

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): EarningsRecordViewHolder {
        val binding = ItemEarningsRecordBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return EarningsRecordViewHolder(binding)
    }

    override fun convert(holder: EarningsRecordViewHolder, item: EarningsRecordItem) {
        holder.bind(item)
    }

    inner class EarningsRecordViewHolder(private val binding: ItemEarningsRecordBinding) :
        BaseViewHolder(binding.root) {

        fun bind(item: EarningsRecordItem) {
            binding.apply {
                tvType.text = item.type
                tvDate.text = item.date

                val amount = item.amount
                // A blank desc falls back to 0, so amount 5 with desc " " shows +0.
                val desc = item.desc.ifBlank { "0" }
                // Zero counts as positive: amount 0 shows +desc in color_FF4444.
                if (amount >= 0) {
                    // 正数，加+号
                    val displayText = if (desc.startsWith("+") || desc.startsWith("-")) desc else "+$desc"
                    tvAmount.text = displayText
                    tvAmount.setTextColor(context.getColor(R.color.color_FF4444))
                } else {
                    // 负数，加-号
                    val displayText = if (desc.startsWith("-")) desc else "-$desc"
                    tvAmount.text = displayText
                    tvAmount.setTextColor(context.getColor(R.color.color_333333))
                }
            }
        }
    }
}
