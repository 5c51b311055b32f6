/*
 * Holds a reward tier's timing and coin settings; only claimed can change after construction.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class RewardConfig(
    val duration: String,
    val durationSeconds: Int,
    val coinAmount: Int,
    val extraStoredCoins: Int,
    val extraStorageRatio: Int,
    val extraStorageLimit: Int,
    val rotationSpeedSeconds: Int,
    val stageDurationSeconds: Int,
    val stageRotationCount: Int,
    val coinsPerRotation: Int,
    var claimed: Boolean = false
) {
    /**
     * Integer division drops remainders: 600 / 120 gives 5; zero stageDurationSeconds throws.
     */
    val stageCount: Int
        get() = durationSeconds / stageDurationSeconds

    /**
     * Same truncation: 600 / 7 gives 85.
     */
    val totalRotationCount: Int
        get() = durationSeconds / rotationSpeedSeconds
}
