/*
 * Passes the current question id, grade and n to the id-based answer overload.
 */
package com.lantelin.study

import com.lantelin.study.core.Grade
import com.lantelin.study.core.StudySession
import com.lantelin.study.data.StudyStore

/**
 * Throws when the session has no current question.
 */
internal suspend fun StudyStore.answer(session: StudySession, grade: Grade, n: Int) = answer(session.currentQuestion!!.id, grade, n)
