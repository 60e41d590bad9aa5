/*
 * Interview session state; the rating count is the current prompt index, current is null past the
 * last prompt, and a set completedAt marks completion.
 */
package com.lantelin.study.core

data class InterviewRun(
    val id: String,
    val prompts: List<InterviewPrompt>,
    val startedAt: Long,
    val ratings: List<InterviewRating> = emptyList(),
    val helped: Boolean = false,
    val comparing: Boolean = false,
    val completedAt: Long? = null
) {
    val index: Int get() = ratings.size
    val current: InterviewPrompt? get() = prompts.getOrNull(index)
    val completed: Boolean get() = completedAt != null
}
