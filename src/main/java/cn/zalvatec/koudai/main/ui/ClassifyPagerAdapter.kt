package cn.zalvatec.koudai.main.ui

/** The classify tab's pages work as the home tab's do. */
typealias ClassifyPagerAdapter = HomePagePagerAdapter
