/*
 * Builds the review list from questions that have recorded attempts and whose last grade is not
 * CORRECT or whose progress is due. REVIEW grades come first, then older attempts, with a missing
 * time sorting as 0.
 */
package com.lantelin.study.core

object HomePlan {
    fun reviewQuestions(state: AppState, now: Long): List<Question> {
        val eligible = state.questions.filter { question ->
            val progress = state.progress[question.id]
            progress != null &&
                progress.totalAttempts > 0 &&
                (progress.lastGrade != Grade.CORRECT || progress.isDue(now))
        }
        return eligible.sortedWith(
            compareBy(
                { if (state.progress[it.id]?.lastGrade == Grade.REVIEW) 0 else 1 },
                { state.progress[it.id]?.lastAttemptAt ?: 0L },
            ),
        )
    }
}
