/*
 * Captures audio, context and language up front and passes each incoming URL with them, in that
 * order, to openExternal.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

/** Passes its argument on to openExternal with the captured audio, context and language. */
class ExternalAudioRef3(
    private val audio: LocalAudio,
    private val context: Context,
    private val lang: String,
) : (String) -> Unit {
    override fun invoke(url: String) = openExternal(audio, context, lang, url)
}
