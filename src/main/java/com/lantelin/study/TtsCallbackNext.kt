/*
 * Returns a callback that passes each text, with the captured audio, context and lang, to
 * external.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

private fun ttsCallbackNext(audio: LocalAudio, context: Context, lang: String): (String) -> Unit = { text ->
    openExternal(audio, context, lang, text)
}
