/*
 * Binds audio, context and language once so the result works as a function from a URL string to
 * Unit.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

/** Passes its argument on to openExternal with the captured audio, context and language. */
class ExternalAudioRef2(
    private val audio: LocalAudio,
    private val context: Context,
    private val lang: String,
) : (String) -> Unit {
    override fun invoke(url: String) = openExternal(audio, context, lang, url)
}
