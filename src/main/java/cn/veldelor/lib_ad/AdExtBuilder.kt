package cn.veldelor.lib_ad

import org.json.JSONObject

/**
 * 广告扩展信息 JSON 拼装工具
 */
object AdExtBuilder {
    /**
     * 构造广告扩展信息 JSON 字符串.
     *
     * @param adSlot 广告位标识
     * @param adSlotId 广告位 ID
     * @param taskId 任务ID, 为空时不写入
     * @param positionIndex 位置索引, 写入字段 "index", 为空时不写入
     * @param coinMount 金币数量, 为空时不写入
     * @return JSON 字符串
     */
    fun build(
        adSlot: String,
        adSlotId: String,
        taskId: String? = null,
        positionIndex: Int? = null,
        coinMount: Int? = null
    ): String {
        // Optional fields are left out entirely rather than written as null. For example,
        // build("a", "1", positionIndex = 2) gives {"adSlot":"a","adSlotId":"1","index":2}.
        val json = JSONObject().apply {
            put("adSlot", adSlot)
            put("adSlotId", adSlotId)
            taskId?.let { put("taskId", it) }
            if (positionIndex != null) put("index", positionIndex)
            if (coinMount != null) put("coinMount", coinMount)
        }
        return json.toString()
    }
}
