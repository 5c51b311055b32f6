/*
 * Binds a fixed list of report types to rows of item_report_reason, showing each type's
 * description and passing the tapped type to onItemClick. Row count and positions follow the list
 * exactly as given, and the callback's return value is ignored.
 */
package cn.zalvatec.koudai.main.ui.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.player.model.ReportType

/**
 * 举报原因列表适配器
 */
class ReportReasonAdapter(
    private val reportTypes: List<ReportType>,
    private val onItemClick: (ReportType) -> Any?
) : RecyclerView.Adapter<ReportReasonAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_report_reason, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions come straight from RecyclerView, so they index reportTypes with no bounds
        // check of their own.
        holder.bind(reportTypes[position])
    }

    override fun getItemCount(): Int = reportTypes.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvReason: TextView = itemView.findViewById(R.id.tvReason)
        private val ivArrow: View = itemView.findViewById(R.id.ivArrow)

        fun bind(reportType: ReportType) {
            tvReason.text = reportType.description
            // The click handler is set again on every bind, so a recycled row always reports the
            // type it currently shows.
            itemView.singleClick(delayTime = 500L) {
                onItemClick(reportType)
            }
        }
    }
}
