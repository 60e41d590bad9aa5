/*
 * Advances a study session one question at a time as pure state transitions, returning the session
 * unchanged when a call names a different question or is not allowed. markTried, reveal and the
 * companion calls set the tried, revealed and assisted flags; answer requires them, records an
 * Attempt and clears them for the next question.
 */
package com.lantelin.study.core

object SessionReducer {
    /**
     * Outside COMPANION mode, trying after a reveal is refused; in COMPANION a guide reveal may
     * come before the try.
     */
    fun markTried(session: StudySession, expectedQuestionId: String): StudySession {
        if (session.currentQuestion?.id != expectedQuestionId ||
            session.tried ||
            (session.revealed && session.mode != SessionMode.COMPANION)
        ) return session
        return session.copy(tried = true, revealed = true)
    }

    fun reveal(session: StudySession, expectedQuestionId: String): StudySession {
        if (session.currentQuestion?.id != expectedQuestionId || session.revealed) return session
        // Revealing before trying marks the answer assisted.
        return session.copy(
            revealed = true,
            assisted = !session.tried
        )
    }

    /**
     * COMPANION only; reveals without marking assistance, and repeated calls change nothing
     * further.
     */
    fun companionGuide(session: StudySession, expectedQuestionId: String): StudySession {
        if (
            session.mode != SessionMode.COMPANION ||
            session.currentQuestion?.id != expectedQuestionId
        ) {
            return session
        }
        return session.copy(revealed = true)
    }

    /**
     * Unlike companionGuide, this also marks assistance.
     */
    fun companionHelp(session: StudySession, expectedQuestionId: String): StudySession {
        if (session.mode != SessionMode.COMPANION ||
            session.currentQuestion?.id != expectedQuestionId
        ) return session
        return session.copy(
            revealed = true,
            assisted = true
        )
    }

    fun answer(
        session: StudySession,
        expectedQuestionId: String,
        grade: Grade,
        now: Long,
        answeredCount: Int = 0
    ): Pair<StudySession, Attempt?> {
        val question = session.currentQuestion ?: return session to null
        if (question.id != expectedQuestionId || !session.revealed) return session to null
        // One attempt per position, so a repeated answer for the same index is ignored.
        if (session.attempts.any { it.position == session.currentIndex }) {
            return session to null
        }
        if (
            session.mode == SessionMode.COMPANION &&
            !session.tried
        ) {
            return session to null
        }
        // Example: required count 3, answeredCount 2 and CORRECT give UNASSESSED; questions
        // needing verification are always UNASSESSED.
        val effectiveGrade = if (
            question.requiresVerification ||
            (grade == Grade.CORRECT && answeredCount < question.requiredAnswerCount)
        ) {
            Grade.UNASSESSED
        } else {
            grade
        }

        // The id joins the session id and index, which is unique within a session because each
        // position is answered once.
        val attempt = Attempt(
            id = "${session.id}:${session.currentIndex}",
            sessionId = session.id,
            questionId = question.id,
            position = session.currentIndex,
            grade = effectiveGrade,
            assisted = session.assisted,
            dynamicUnverified = question.requiresVerification,
            contentRevision = question.contentRevision,
            recordedAt = now,
            evaluationSource = if (session.mode == SessionMode.COMPANION) {
                "companion"
            } else {
                "self"
            },
            answeredCount = answeredCount
        )
        val attempts = session.attempts + attempt
        val nextIndex = session.currentIndex + 1
        val outcome = when (session.mode) {
            SessionMode.MOCK -> ExamRules.evaluate(session.rule, attempts)
            else -> if (nextIndex >= session.questions.size) {
                Outcome.COMPLETED
            } else {
                Outcome.IN_PROGRESS
            }
        }
        // The per-question flags reset so the next question starts untried and hidden; completedAt
        // is set once the outcome leaves IN_PROGRESS.
        return session.copy(
            currentIndex = nextIndex,
            attempts = attempts,
            tried = false,
            revealed = false,
            assisted = false,
            outcome = outcome,
            completedAt = if (outcome == Outcome.IN_PROGRESS) null else now
        ) to attempt
    }
}
