/*
 * Wraps a call to hub as a no-argument function. It passes the state holders rather than their
 * values, so hub sees whatever they hold when invoked.
 */
package com.lantelin.study.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.lantelin.study.audio.LocalAudio

/** Reference to the learning screen's hub action over its captured state. */
private class LearningHubAction(
    private val audio: LocalAudio,
    private val moduleState: MutableState<String>,
    private val queueState: MutableState<String>,
    private val positionState: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        hub(audio, moduleState, queueState, positionState)
    }
}
