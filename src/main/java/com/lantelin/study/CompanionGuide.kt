/*
 * Passes the session's current question id and the helped flag to companionGuide.
 */
package com.lantelin.study

import com.lantelin.study.core.StudySession
import com.lantelin.study.data.StudyStore

/**
 * If currentQuestion is null, the !! throws.
 */
internal suspend fun StudyStore.companionGuide(session: StudySession, helped: Boolean) = companionGuide(session.currentQuestion!!.id, helped)
