/*
 * Sends analytics events through ConvertReportHelper.onEventV3, with one helper per event kind.
 * Each method except the batch one builds a new JSONObject with fixed keys. It sends that object
 * under a fixed event name, or under the caller's name for custom events, and writes a debug log
 * on success. No state is kept between calls. Every exception is caught and logged through
 * LogCatUtils, so callers never see a reporting failure.
 */
package cn.veldelor.lib_base.utils

import com.bytedance.ads.convert.event.ConvertReportHelper
import org.json.JSONException
import org.json.JSONObject

/**
 * 事件上报辅助类 - 提供常用事件上报的便捷方法
 * 封装巨量引擎事件上报，提供统一的事件上报接口
 */
object EventReporter {
    
    /**
     * 批量事件上报
     * @param events 事件列表，每个事件包含名称和数据
     */
    @JvmStatic
    fun reportBatchEvents(events: List<Pair<String, JSONObject?>>) {
        // Each pair is sent on its own, and a failure is logged with that event name before the
        // loop moves on, so one bad entry does not stop the rest. A null JSONObject is passed to
        // onEventV3 unchanged.
        for (pair in events) {
            val eventName = pair.first
            val eventData = pair.second
            
            try {
                ConvertReportHelper.onEventV3(eventName, eventData)
                LogCatUtils.d("EventReporter", "批量事件上报成功: $eventName")
            } catch (e: Exception) {
                LogCatUtils.e("EventReporter", "批量事件上报失败: $eventName", e)
            }
        }
    }
    
    /**
     * 自定义事件上报
     * @param eventName 事件名称
     * @param eventValue 事件值
     */
    @JvmStatic
    fun reportCustomEvent(eventName: String, eventValue: String) {
        val eventData = JSONObject()
        try {
            // The event name is reused as the only payload key. For example, ("share", "link")
            // sends the event share with {"share":"link"}.
            eventData.put(eventName, eventValue)
            ConvertReportHelper.onEventV3(eventName, eventData)
            LogCatUtils.d("EventReporter", "自定义事件上报成功: $eventName")
        } catch (e: Exception) {
            LogCatUtils.e("EventReporter", "自定义事件上报失败: $eventName", e)
        }
    }
    
    /**
     * 错误事件上报
     * @param errorType 错误类型
     * @param errorMessage 错误信息
     * @param stackTrace 堆栈信息（可选）
     */
    @JvmStatic
    fun reportErrorEvent(errorType: String, errorMessage: String, stackTrace: String? = null) {
        val eventData = JSONObject()
        try {
            eventData.put("error_type", errorType)
            eventData.put("error_message", errorMessage)
            // A null stack trace leaves the stack_trace key out of the payload instead of sending
            // an empty value.
            if (stackTrace != null) {
                eventData.put("stack_trace", stackTrace)
            }
            
            ConvertReportHelper.onEventV3("error_event", eventData)
            LogCatUtils.d("EventReporter", "错误事件上报成功: $errorType")
        } catch (e: JSONException) {
            LogCatUtils.e("EventReporter", "构建错误事件数据失败", e)
        } catch (e: Exception) {
            LogCatUtils.e("EventReporter", "错误事件上报失败", e)
        }
    }
    
    /**
     * 性能事件上报
     * @param metricName 指标名称
     * @param value 指标值
     * @param unit 单位
     */
    @JvmStatic
    fun reportPerformanceMetric(metricName: String, value: Double, unit: String = "") {
        val eventData = JSONObject()
        try {
            eventData.put("metric_name", metricName)
            // org.json rejects NaN and infinite doubles with a JSONException, so such a value ends
            // in the build-failure log and no event is sent.
            eventData.put("value", value)
            eventData.put("unit", unit)
            
            ConvertReportHelper.onEventV3("performance_metric", eventData)
            // Value and unit are joined without a space, so 1234.0 with "ms" logs as 1234.0ms, and
            // an empty unit adds nothing.
            LogCatUtils.d("EventReporter", "性能指标上报成功: $metricName = $value$unit")
        } catch (e: JSONException) {
            LogCatUtils.e("EventReporter", "构建性能指标数据失败", e)
        } catch (e: Exception) {
            LogCatUtils.e("EventReporter", "性能指标上报失败", e)
        }
    }
    
    /**
     * 用户行为事件上报
     * @param action 行为类型
     * @param target 目标对象
     * @param additionalData 附加数据
     */
    @JvmStatic
    fun reportUserAction(action: String, target: String, additionalData: Map<String, Any>? = null) {
        val eventData = JSONObject()
        try {
            eventData.put("action", action)
            eventData.put("target", target)
            
            if (additionalData != null) {
                // Extra entries are written after action and target, so an additional key named
                // action or target replaces the caller's value.
                for ((key, value) in additionalData) {
                    eventData.put(key, value)
                }
            }
            
            ConvertReportHelper.onEventV3("user_action", eventData)
            LogCatUtils.d("EventReporter", "用户行为事件上报成功: $action -> $target")
        } catch (e: JSONException) {
            LogCatUtils.e("EventReporter", "构建用户行为事件数据失败", e)
        } catch (e: Exception) {
            LogCatUtils.e("EventReporter", "用户行为事件上报失败", e)
        }
    }
    
    /**
     * 页面浏览事件上报
     * @param pageName 页面名称
     * @param duration 停留时长（毫秒）
     */
    @JvmStatic
    fun reportPageView(pageName: String, duration: Long = 0) {
        val eventData = JSONObject()
        try {
            eventData.put("page_name", pageName)
            // The default 0 is still sent, so a call without a duration reports duration 0.
            eventData.put("duration", duration)
            
            ConvertReportHelper.onEventV3("page_view", eventData)
            LogCatUtils.d("EventReporter", "页面浏览事件上报成功: $pageName")
        } catch (e: JSONException) {
            LogCatUtils.e("EventReporter", "构建页面浏览事件数据失败", e)
        } catch (e: Exception) {
            LogCatUtils.e("EventReporter", "页面浏览事件上报失败", e)
        }
    }
}
