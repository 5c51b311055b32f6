package cn.veldelor.lib_base.utils

object NumberToScoreConverter {
    /**
     * 将整数转换为分数格式
     *
     * 规则：
     * 1. 大于1500：9.5分
     * 2. 1001~1500：9分
     * 3. 小于等于1000：8.4分
     * 如果有额外数字，则增加0.0~0.4范围内的分数
     *
     * @param number 输入的正整数
     * @param additional 额外的数字，用于增加额外分数（可选）
     * @return 格式化的分数字符串
     */
    fun convertToScore(number: Int?, additional: Long?): String {
        if(number==null||number==0)return "8.4分"
        // The double modulo keeps the bonus in 0..4 even for negative input, so -7 gives 3.
        val additionalScore = ((additional ?: 0) % 5 + 5) % 5
        // 根据数字范围确定基础分
        val baseScore = when {
            number > 1500 -> 9.5
            number in 1001..1500 -> 9.0
            else -> 8.4  // 小于等于1000都是8.4分
        }

        // Adds in tenths: base 9.5 with bonus 3 is 95 + 3 = 98, shown as "9.8分".
        val score = ((baseScore * 10).toInt() + additionalScore) / 10.0
        // 返回格式化字符串
        return "%.1f分".format(score)
    }
}
