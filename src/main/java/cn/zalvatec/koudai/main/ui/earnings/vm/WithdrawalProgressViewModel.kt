/*
 * Wraps repository withdrawal and transfer-cancel calls in suspend functions that never throw
 * ordinary exceptions to the caller. Each withdrawal variant maps its outcome to a WithdrawResult:
 * success, general failure, a blocked request, or an account-risk block. Coroutine cancellation is
 * passed through instead.
 */
package cn.zalvatec.koudai.main.ui.earnings.vm

import androidx.lifecycle.ViewModel
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.earnings.api.AccountRiskBlockedException
import cn.zalvatec.koudai.main.ui.earnings.api.EarningsRepository
import cn.zalvatec.koudai.main.ui.earnings.api.WithdrawRequestBlockedException
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse
import java.util.concurrent.CancellationException

/**
 * 提现进度与取消到账ViewModel
 * 处理提现进度和取消到账相关业务
 */
class WithdrawalProgressViewModel : ViewModel() {

    /**
     * Each ViewModel instance creates its own repositories directly; no state is kept between
     * calls.
     */
    private val earningsRepository = EarningsRepository()
    private val meRepository = MeRepository()

    /**
     * ok is true only when a response object came back. blocked and accountRiskBlocked are each
     * set only by their matching exception, so in this class they are never both true.
     */
    data class WithdrawResult(
        val ok: Boolean,
        val data: WithdrawResponse?,
        val blocked: Boolean = false,
        /** 账户风控拦截 */
        val accountRiskBlocked: Boolean = false
    )

    /**
     * 取消到账
     */
    suspend fun cancelTransfer(outBillNo: String): Boolean {
        // Any exception is logged and turned into false, so the caller cannot tell a thrown error
        // from a repository returning false.
        return try {
            meRepository.cancelTransfer(outBillNo)
        } catch (e: Exception) {
            LogCatUtils.e("WithdrawalProgressViewModel", "Failed to cancel transfer: ${e.message}", e)
            false
        }
    }

    /**
     * 发起提现请求（按分支），返回为空或出错时 ok=false
     */
    suspend fun withdraw(
        amount: Double,
        isNewUser: Boolean,
        isCheckIn: Boolean
    ): WithdrawResult {
        return try {
            // isNewUser wins over isCheckIn, and amount is used only in the last branch; for
            // example (5.0, true, true) calls withdrawForNew and ignores 5.0.
            val data = when {
                isNewUser -> earningsRepository.withdrawForNew()
                isCheckIn -> earningsRepository.withdrawCheckIn()
                else -> earningsRepository.withdraw(amount)
            }
            WithdrawResult(ok = data != null, data = data, blocked = false)
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation propagating; this catch must stay before the
            // generic Exception catch, or cancellation would become a failed result.
            throw e
        } catch (e: AccountRiskBlockedException) {
            // Catches are tried in order, so the first matching block type decides the flag set.
            WithdrawResult(ok = false, data = null, blocked = false, accountRiskBlocked = true)
        } catch (e: WithdrawRequestBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = true)
        } catch (e: Exception) {
            LogCatUtils.e("WithdrawalProgressViewModel", "Failed to withdraw: ${e.message}", e)
            // Any other error becomes a plain failure with both block flags false.
            WithdrawResult(ok = false, data = null, blocked = false)
        }
    }

    /**
     * 听力提现
     */
    suspend fun withdrawListenCash(): WithdrawResult {
        return try {
            // Uses the same result mapping as withdraw, without the branch selection.
            val data = earningsRepository.withdrawListenCash()
            WithdrawResult(ok = data != null, data = data, blocked = false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: AccountRiskBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = false, accountRiskBlocked = true)
        } catch (e: WithdrawRequestBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = true)
        } catch (e: Exception) {
            LogCatUtils.e("WithdrawalProgressViewModel", "withdrawListenCash error", e)
            WithdrawResult(ok = false, data = null, blocked = false)
        }
    }

    /**
     * 明日提现
     */
    suspend fun withdrawTomorrow(): WithdrawResult {
        return try {
            // Uses the same result mapping as withdraw, without the branch selection.
            val data = earningsRepository.withdrawTomorrow()
            WithdrawResult(ok = data != null, data = data, blocked = false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: AccountRiskBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = false, accountRiskBlocked = true)
        } catch (e: WithdrawRequestBlockedException) {
            WithdrawResult(ok = false, data = null, blocked = true)
        } catch (e: Exception) {
            LogCatUtils.e("WithdrawalProgressViewModel", "withdrawTomorrow error", e)
            WithdrawResult(ok = false, data = null, blocked = false)
        }
    }
}
