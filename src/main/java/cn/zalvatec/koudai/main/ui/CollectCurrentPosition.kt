package cn.zalvatec.koudai.main.ui

private suspend fun MainActivity.collectCurrentPosition() {
    audioPlayerManager.currentPosition.collect { position ->
        val duration = audioPlayerManager.duration.value
        updateBottomChapterProgress(position, duration)
    }
}
