/*
 * Holds the ad module's scenario ID for reward video ads.
 */
package cn.veldelor.lib_ad

/**
 * Ad 模块常量
 */
object AdConst {
    object SCENARIO_ID {
        const val REWARD_VIDEO_AD_SCENARIO = "reward_video_ad_scenario"
    }
}
