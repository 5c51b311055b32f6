/*
 * Adapts the cash fragment's generated view binding to narrow section-view interfaces, so each
 * section's code receives only the views it uses. Each extension function returns an anonymous
 * object whose properties are read from the binding once, when that object is created. The object
 * therefore holds references to the views of that particular binding instance and reflects its
 * state at the time of the call.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.veldelor.lib_base.views.shape.view.ShapeTextView
import cn.zalvatec.koudai.databinding.FragmentCashBinding

// region ListenCashWithdrawSectionViews
fun FragmentCashBinding.toListenCashWithdrawSectionViews(): ListenCashWithdrawSectionViews {
    // The listen-cash section is a nested binding, so its views are read from
    // clListenCashWithdraw. Its root is that nested layout's root, not the fragment's root.
    val binding = clListenCashWithdraw
    return object : ListenCashWithdrawSectionViews {
        /**
         * Exposing the section root lets callers show, hide or position the whole section as one
         * unit.
         */
        override val root: View = binding.root
        override val tvListenCashTitle: TextView = binding.tvListenCashTitle
        override val tvListenCashSubtitle: TextView = binding.tvListenCashSubtitle
        override val tvListenCashFloatBadge: ShapeTextView = binding.tvListenCashFloatBadge
        override val tvListenCashAction: ShapeTextView = binding.tvListenCashAction
        override val rvListenCashRewardList: RecyclerView = binding.rvListenCashRewardList
        /**
         * This entry is typed as a plain View, so callers get only generic view operations such as
         * visibility and clicks.
         */
        override val clListenCashWithdrawEntry: View = binding.clListenCashWithdrawEntry
        override val tvListenCashSavedHint: TextView = binding.tvListenCashSavedHint
        override val tvListenCashWithdrawEntry: TextView = binding.tvListenCashWithdrawEntry
    }
}
// endregion

// region ListenEarnSectionViews
fun FragmentCashBinding.toListenEarnSectionViews(): ListenEarnSectionViews {
    // The labelled this@ receiver is required here. Inside the anonymous object, an unqualified
    // name would resolve to the object's own property that is being declared, not to the binding's
    // view.
    return object : ListenEarnSectionViews {
        /**
         * The binding value is passed through unchanged. The property is nullable, so every caller
         * must handle a missing view.
         */
        override val tvExtToEarn: ShapeTextView? = this@toListenEarnSectionViews.tvExtToEarn
        override val tvGoListen: ShapeTextView = this@toListenEarnSectionViews.tvGoListen
        override val rvRewardList: RecyclerView = this@toListenEarnSectionViews.rvRewardList
        override val tvEarnDesc: TextView = this@toListenEarnSectionViews.tvEarnDesc
    }
}
// endregion

// region VideoRewardSectionViews
fun FragmentCashBinding.toVideoRewardSectionViews(): VideoRewardSectionViews {
    // Uses the same labelled-receiver pattern as above, covering only the three views of the video
    // reward section.
    return object : VideoRewardSectionViews {
        override val tvLook: ShapeTextView = this@toVideoRewardSectionViews.tvLook
        override val tvVideoEarnDesc: TextView = this@toVideoRewardSectionViews.tvVideoEarnDesc
        override val tvHighestCoin: TextView = this@toVideoRewardSectionViews.tvHighestCoin
    }
}
// endregion

// region NewComerSectionViews
fun FragmentCashBinding.toNewComerSectionViews(): NewComerSectionViews {
    return object : NewComerSectionViews {
        override val tvNewComerLook: ShapeTextView = this@toNewComerSectionViews.tvNewComerLook
        /**
         * The container is exposed as a LinearLayout, so callers may rely on linear-layout
         * behaviour, for example adding child views.
         */
        override val llNewComer: LinearLayout = this@toNewComerSectionViews.llNewComer
        override val tvNewComerFaceTitle: TextView = this@toNewComerSectionViews.tvNewComerFaceTitle
        override val tvNewComerTitle: ShapeTextView = this@toNewComerSectionViews.tvNewComerTitle
        override val tvNewComerFaceTime: ShapeTextView = this@toNewComerSectionViews.tvNewComerFaceTime
        override val tvNewComerFace: TextView = this@toNewComerSectionViews.tvNewComerFace
        override val tvNewComerFaceContent: TextView = this@toNewComerSectionViews.tvNewComerFaceContent
        /**
         * The bottom area uses a shape layout, so callers can restyle its background shape
         * directly.
         */
        override val clNewComerBottom: ShapeConstraintLayout = this@toNewComerSectionViews.clNewComerBottom
    }
}
// endregion
