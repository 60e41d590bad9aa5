/*
 * Stores an answered attempt and, only when that insert is not ignored, saves the changed session
 * and updates question progress. Progress for the attempt's question goes through
 * ReviewSchedule.apply, while the session's next current question, now on screen, is marked seen.
 * Existing progress and the active profile id come from in-memory state, not the database.
 */
package com.lantelin.study.data

import com.lantelin.study.core.Attempt
import com.lantelin.study.core.QuestionProgress
import com.lantelin.study.core.ReviewSchedule
import com.lantelin.study.core.StudySession

internal suspend fun StudyStore.saveAnswer(attempt: Attempt, changed: StudySession) {
    val attemptId = dao.insertAttempt(AttemptEntity.from(attempt))
    // The insert was ignored, so the session and progress stay untouched.
    if (attemptId == -1L) return
    dao.saveSession(SessionEntity.from(changed))
    // A question with no stored progress starts from a fresh QuestionProgress.
    val progress = mutable.value.progress[attempt.questionId] ?: QuestionProgress(attempt.questionId)
    dao.saveProgress(
        ProgressEntity.from(
            ReviewSchedule.apply(progress, attempt),
            mutable.value.preferences.activeProfileId
        )
    )
    // Runs only while the session still has a current question other than the attempted one, whose
    // scheduled progress is already saved.
    changed.currentQuestion?.takeIf { it.id != attempt.questionId }?.let { answeredQuestion ->
        val answeredProgress = mutable.value.progress[answeredQuestion.id] ?: QuestionProgress(answeredQuestion.id)
        dao.saveProgress(
            ProgressEntity.from(
                answeredProgress.copy(seen = true),
                mutable.value.preferences.activeProfileId
            )
        )
    }
}
