package cn.zalvatec.koudai.main.ui.homepage.adapter

/**
 * 瀑布流网格项装饰器
 */
@Deprecated("已改为使用独立的NestedScrollView实现")
class StaggeredGridItemDecoration(
    spacing: Int
)
