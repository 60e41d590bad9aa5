/*
 * Immutable snapshot of an optional active interview run, past runs and checked string keys.
 */
package com.lantelin.study.core

data class PreparationState(
    val interview: InterviewRun? = null,
    val history: List<InterviewRun> = emptyList(),
    val checked: Set<String> = emptySet(),
)
