package com.lantelin.study

import android.content.Context
import com.lantelin.study.audio.LocalAudio

/** Fija audio, contexto e idioma en [external] y deja libre el último argumento. */
internal fun externalCallbackB(
    audio: LocalAudio,
    context: Context,
    lang: String,
    external: (LocalAudio, Context, String, String) -> Unit,
): (String) -> Unit = { url -> external(audio, context, lang, url) }
