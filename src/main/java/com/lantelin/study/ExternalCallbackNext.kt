/*
 * Returns a callback that passes each url, with the captured audio, context and lang, to
 * openExternal.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

private fun externalCallbackNext(audio: LocalAudio, context: Context, lang: String): (String) -> Unit = { url ->
    openExternal(audio, context, lang, url)
}
