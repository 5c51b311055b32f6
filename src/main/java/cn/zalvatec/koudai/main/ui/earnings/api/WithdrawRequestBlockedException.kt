package cn.zalvatec.koudai.main.ui.earnings.api

/**
 * 客户端重复提现拦截时使用的异常。
 */
class WithdrawRequestBlockedException : Exception("withdraw blocked by client guard")
