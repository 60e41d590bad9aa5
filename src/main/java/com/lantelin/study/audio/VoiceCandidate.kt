/*
 * Holds the voice fields that the local voice policy filters and ranks.
 */
package com.lantelin.study.audio

internal data class VoiceCandidate(
    val name: String,
    val language: String,
    val country: String,
    val quality: Int,
    val requiresNetwork: Boolean,
    val installed: Boolean,
)
