/*
 * Shows a toast for a failed reward verification when called as a Kotlin no-argument function.
 * Release builds show a fixed short message. Debug builds build a longer text from the error code,
 * the message and the cache key, and show it for a long duration.
 */
package cn.veldelor.lib_ad.unified;

import cn.veldelor.lib_base.utils.AppEnvironmentUtil;
import cn.veldelor.lib_base.utils.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/** @noinspection ALL*/
public final class RewardVerifyToastCallback implements Function0 {
  public final int errorCode;

  public final String errorMessage;

  public final GroMoreRewardVideoAdImpl.CacheKey cacheKey;

  public RewardVerifyToastCallback(
  int errorCode, String errorMessage,
   GroMoreRewardVideoAdImpl.CacheKey cacheKey) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.cacheKey = cacheKey;
  }

  @Override
  public final Object invoke() {
    GroMoreRewardVideoAdImpl.Companion companion = GroMoreRewardVideoAdImpl.Companion;
    AppEnvironmentUtil environment = AppEnvironmentUtil.INSTANCE;
    String message = "奖励验证失败";
    if (environment.isDebug()) {
      StringBuilder builder = new StringBuilder();
      builder.append("GroMore 奖励验证失败");
      String reason = errorMessage;
      // A null or blank errorMessage falls back to a fixed unknown-error text. For example, code
      // 40001 with message "  " yields the heading, then "\n[40001] ", then that fallback.
      if (reason != null) {
        if (StringsKt.isBlank(reason)) {
          reason = null;
        }
        if (reason != null) {
          message = reason;
        } else {
          message = "未知错误";
        }
      } else {
        message = "未知错误";
      }

      StringBuilder detail = new StringBuilder();
      detail.append("\n[");
      detail.append(errorCode);
      detail.append("] ");
      detail.append(message);
      builder.append(detail.toString());
      // The key line is added only when a key was given, and it uses the key's string form.
      GroMoreRewardVideoAdImpl.CacheKey key = cacheKey;
      if (key != null) {
        StringBuilder keyText = new StringBuilder();
        keyText.append("\nkey=");
        keyText.append(key);
        builder.append(keyText.toString());
      }

      message = builder.toString();
    }

    if (AppEnvironmentUtil.INSTANCE.isDebug()) {
      ToastUtils.INSTANCE.showLong(message);
    } else {
      ToastUtils.INSTANCE.showShort(message);
    }

    return Unit.INSTANCE;
  }
}
