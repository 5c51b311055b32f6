/*
 * Converts PNG tasks to WebP in parallel, running each task's pngToWebP call in its own async
 * coroutine on Dispatchers.IO. Once all of them complete, their results are combined into one
 * BatchResult.
 */
package cn.zalvatec.koudai.main

import cn.zalvatec.koudai.main.ImageCompressUtil.HeifBatchTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * 异步批量convertPng转WebP,基于协程
 * @receiver util 实例
 * @param tasks convertPng任务列表
 * @return BatchResult convertPng统计结果
 */
suspend fun ImageCompressUtil.pngToWebPBatchAsync(tasks: List<HeifBatchTask>): ImageCompressUtil.BatchResult = coroutineScope {
    // No tasks means zero totals and an empty list, and no coroutine is launched.
    if (tasks.isEmpty()) {
        return@coroutineScope ImageCompressUtil.BatchResult(0, 0, 0L, emptyList())
    }
    val startTime = System.currentTimeMillis()

    // 用async+Dispatchers.IO并发执行每个任务
    val deferredList = tasks.map { task ->
        async(Dispatchers.IO) {
            val taskStart = System.currentTimeMillis()
            // Catching here keeps a failing conversion from propagating through awaitAll and
            // cancelling the sibling coroutines in this scope.
            val success = try {
                pngToWebP(task.input, task.output, task.quality)
            } catch (e: Exception) {
                false
            }
            val cost = System.currentTimeMillis() - taskStart
            ImageCompressUtil.BatchItemResult(task.input, task.output, success, cost)
        }
    }
    val resultList = deferredList.awaitAll()
    // Measured from before any launch to after the last result, so it reflects overlapped running
    // time.
    val totalCost = System.currentTimeMillis() - startTime
    val success = resultList.count { it.success }
    return@coroutineScope ImageCompressUtil.BatchResult(
        total = tasks.size,
        successCount = success,
        durationMs = totalCost,
        itemResults = resultList
    )
}
