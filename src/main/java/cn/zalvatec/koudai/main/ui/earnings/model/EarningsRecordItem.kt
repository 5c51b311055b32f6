package cn.zalvatec.koudai.main.ui.earnings.model

import java.io.Serializable

/**
 * 收益明细记录项数据类
 */
data class EarningsRecordItem(
    val type: String, // 明细类型
    val date: String, // 日期
    val desc: String, // 详细描述
    val amount: Long, // 金额/金币数量
    val recordType: RecordType // 记录类型：金币或现金
) {
    /**
     * 记录类型枚举
     */
    enum class RecordType : Serializable {
        /**
         * Tells how the Long amount is read: as a gold-coin count or as a cash value.
         */
        COIN, // 金币
        CASH // 现金
    }
}
