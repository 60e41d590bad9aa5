/*
 * Returns a callback that hands each text, with the captured audio, context and lang, to external.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

private fun ttsCallback(audio: LocalAudio, context: Context, lang: String): (String) -> Unit = { text ->
    openExternal(audio, context, lang, text)
}
