/*
 * Saves a new session, then stores the first selected question's progress as seen for the
 * active profile, reading both from the store's current state.
 */
package com.lantelin.study.data

import com.lantelin.study.core.Question
import com.lantelin.study.core.QuestionProgress
import com.lantelin.study.core.StudySession

suspend fun StudyStore.startSession(session: StudySession, selected: List<Question>) {
    dao.saveSession(SessionEntity.from(session))
    val question = selected.first()
    val p = mutable.value.progress[question.id] ?: QuestionProgress(question.id)
    dao.saveProgress(ProgressEntity.from(p.copy(seen = true), mutable.value.preferences.activeProfileId))
}
