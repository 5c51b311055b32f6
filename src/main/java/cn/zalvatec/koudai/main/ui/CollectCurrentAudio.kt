/*
 * Keeps the bottom bar cover in step with the current audio: a non-blank cover URL is loaded as a
 * circular image, and otherwise the default cover drawable is set.
 */
package cn.zalvatec.koudai.main.ui

import cn.veldelor.lib_base.glide.GlideUtil
import cn.zalvatec.koudai.R

internal suspend fun MainActivity.collectCurrentAudio() {
    audioPlayerManager.currentAudio.collect { audio ->
        if (audio != null && !audio.coverUrl.isNullOrBlank()) {
            audio.coverUrl.let { GlideUtil.loadCircleImage(this, it, binding.includedBottom.cover) }
        } else {
            binding.includedBottom.cover.setImageResource(R.drawable.bg_default_main_audio_cover)
        }
    }
}
