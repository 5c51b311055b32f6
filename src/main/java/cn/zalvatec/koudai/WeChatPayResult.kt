/*
 * Holds an integer error code and an optional, nullable error message as one immutable value.
 */
package cn.zalvatec.koudai

data class WeChatPayResult(val errCode: Int,val errStr:String?)
