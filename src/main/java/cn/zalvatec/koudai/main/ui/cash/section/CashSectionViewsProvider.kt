/*
 * Supplies the listen-earn and video-reward section views by looking them up from a root view, as
 * an alternative to building them from the binding. Each lookup is lazy and cached, so it runs on
 * first access and never repeats.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.views.shape.view.ShapeTextView
import cn.zalvatec.koudai.R

class CashSectionViewsProvider(rootView: View) : ListenEarnSectionViews, VideoRewardSectionViews {

    /**
     * The safe cast returns null when the id is absent or the view has another type. The other
     * properties assume the view is present and of the declared type.
     */
    override val tvExtToEarn: ShapeTextView? by lazy { rootView.findViewById<View>(R.id.tvExtToEarn) as? ShapeTextView }

    override val tvGoListen: ShapeTextView by lazy { rootView.findViewById(R.id.tvGoListen) }

    override val rvRewardList: RecyclerView by lazy { rootView.findViewById(R.id.rvRewardList) }

    override val tvEarnDesc: TextView by lazy { rootView.findViewById(R.id.tvEarnDesc) }

    override val tvLook: ShapeTextView by lazy { rootView.findViewById(R.id.tvLook) }

    override val tvVideoEarnDesc: TextView by lazy { rootView.findViewById(R.id.tvVideoEarnDesc) }

    override val tvHighestCoin: TextView by lazy { rootView.findViewById(R.id.tvHighestCoin) }
}
