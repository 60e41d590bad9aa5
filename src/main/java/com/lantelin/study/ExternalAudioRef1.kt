/*
 * Fixes audio, context and language at construction so callers get a plain one-argument function
 * that needs only the URL string.
 */
package com.lantelin.study

import android.content.Context

import com.lantelin.study.audio.LocalAudio

/** Passes its argument on to openExternal with the captured audio, context and language. */
class ExternalAudioRef1(
    private val audio: LocalAudio,
    private val context: Context,
    private val lang: String,
) : (String) -> Unit {
    override fun invoke(url: String) = openExternal(audio, context, lang, url)
}
