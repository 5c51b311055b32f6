package cn.veldelor.lib_ad.unified

/**
 * 穿山甲 GroMore 的 eCPM 换算。
 */
object GroMoreEcpmConverter {

    /**
     * 将穿山甲下发的 ecpm 字符串解析为数值并除以 100000。
     * @param ecpmStr 穿山甲下发的 ecpm 字符串
     * @return 换算后的 CPM；为空或解析失败返回 0.0
     */
    fun parseEcpm(ecpmStr: String?): Double {
        // For example, "150000" gives 1.5. Null, empty or non-numeric input gives 0.0.
        return ecpmStr?.toDoubleOrNull()?.let { it / 100000.0 } ?: 0.0
    }
}
