/*
 * Holds audio, context and language so each call supplies only the URL, forwarded with the three
 * captured values to openExternal.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

/** Passes its argument on to openExternal with the captured audio, context and language. */
class ExternalAudioRef4(
    private val audio: LocalAudio,
    private val context: Context,
    private val lang: String,
) : (String) -> Unit {
    override fun invoke(url: String) = openExternal(audio, context, lang, url)
}
