/*
 * Saves any active session as cancelled, then saves the review session, then stores the first
 * question's progress as seen under the source session's profile.
 */
package com.lantelin.study.data

import com.lantelin.study.core.AppState
import com.lantelin.study.core.Outcome
import com.lantelin.study.core.Question
import com.lantelin.study.core.QuestionProgress
import com.lantelin.study.core.StudySession

suspend fun StudyStore.startReview(
    active: StudySession?,
    now: Long,
    review: StudySession,
    questions: List<Question>,
    state: AppState,
    source: StudySession,
) {
    // A session still in progress is closed as cancelled before the review starts
    active?.let { dao.saveSession(SessionEntity.from(it.copy(outcome = Outcome.CANCELLED, completedAt = now))) }
    dao.saveSession(SessionEntity.from(review))
    // An empty question list throws here, after both sessions have already been saved.
    val q = questions.first()
    // A question with no recorded progress starts from a fresh default entry.
    val p = state.progress[q.id] ?: QuestionProgress(q.id)
    dao.saveProgress(ProgressEntity.from(p.copy(seen = true), source.profileId))
}
