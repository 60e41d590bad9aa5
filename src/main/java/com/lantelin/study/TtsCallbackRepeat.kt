/*
 * Builds a lambda that sends every text it receives to external, along with the captured audio,
 * context and lang.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

private fun ttsCallbackRepeat(audio: LocalAudio, context: Context, lang: String): (String) -> Unit = { text ->
    openExternal(audio, context, lang, text)
}
