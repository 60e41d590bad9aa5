/*
 * Picks an installed offline voice for a language, preferring country US, then higher quality,
 * then name order; returns null when none qualify.
 */
package com.lantelin.study.audio

internal fun preferredLocalVoice(
    voices: Collection<VoiceCandidate>,
    language: String,
): VoiceCandidate? = voices
    .filter { candidate ->
        candidate.language == language && !candidate.requiresNetwork && candidate.installed
    }
    .sortedWith(
        compareByDescending<VoiceCandidate> { it.country == "US" }
            .thenByDescending { it.quality }
            .thenBy { it.name },
    )
    .firstOrNull()
