/*
 * A closed set of three results from handling a new intent, so a `when` over it needs no else
 * branch.
 */
package cn.zalvatec.koudai.main.ui.player.vm

/**
 * 处理新 intent 的 sealed 输出。
 */
sealed class PlayerNewIntentOutcome {
    data object NoChange : PlayerNewIntentOutcome()

    data object ProgramHandled : PlayerNewIntentOutcome()

    data object AlbumChanged : PlayerNewIntentOutcome()
}
