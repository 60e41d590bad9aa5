/*
 * Advances an InterviewRun by returning copies. help marks the current prompt before comparison,
 * compare reveals it, and rate records a rating only while comparing and then moves to the next
 * prompt. An id that is not the current prompt's leaves the run unchanged.
 */
package com.lantelin.study.core

object InterviewReducer {
    fun help(run: InterviewRun, id: String): InterviewRun =
        if (run.current?.id == id && !run.comparing) run.copy(helped = true) else run

    fun compare(run: InterviewRun, id: String): InterviewRun =
        if (run.current?.id == id) run.copy(comparing = true) else run

    fun rate(run: InterviewRun, id: String, rating: InterviewRating, now: Long): InterviewRun {
        if (run.current?.id != id || !run.comparing || run.completed) return run
        val normalized = if (rating == InterviewRating.INDEPENDENT && run.helped) {
            InterviewRating.HELPED
        } else {
            rating
        }
        val ratings = run.ratings + normalized
        return run.copy(
            ratings = ratings,
            helped = false,
            comparing = false,
            completedAt = if (ratings.size == run.prompts.size) maxOf(now, run.startedAt) else null,
        )
    }
}
