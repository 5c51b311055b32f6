package cn.zalvatec.koudai.main.ui.earnings.api

/**
 * 账号风控拦截提现（code=40301）
 */
class AccountRiskBlockedException : Exception("withdraw blocked by account risk code=40301")
