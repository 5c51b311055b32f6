/*
 * Two-state enum for a withdrawal's overall status, stored in WithdrawalProgressData.status.
 */
package cn.zalvatec.koudai.main.ui.earnings.model

enum class WithdrawalProgressStatus {
    PROCESSING, // 进行中
    SUCCESS // 成功
}
