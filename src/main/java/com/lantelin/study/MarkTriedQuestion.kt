/*
 * Passes the session's current question id to markTried.
 */
package com.lantelin.study

import com.lantelin.study.core.StudySession
import com.lantelin.study.data.StudyStore

/**
 * A null currentQuestion makes !! throw.
 */
internal suspend fun StudyStore.markTriedQuestion(session: StudySession) = markTried(session.currentQuestion!!.id)
