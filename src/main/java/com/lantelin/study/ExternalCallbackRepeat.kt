/*
 * Builds a lambda that sends every url it receives to openExternal, along with the captured audio,
 * context and lang.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

private fun externalCallbackRepeat(audio: LocalAudio, context: Context, lang: String): (String) -> Unit = { url ->
    openExternal(audio, context, lang, url)
}
