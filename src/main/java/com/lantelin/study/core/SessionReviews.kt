/*
 * Turns a study session's attempts into a review plan. recordedAttempts keeps only attempts that
 * match the session and the question's current revision. select then drops clean independent
 * answers and labels every remaining question with one reason.
 */
package com.lantelin.study.core

object SessionReviews {
    /**
     * After filtering, the first attempt per position is kept and results are sorted by position.
     * Then only the earliest position per question id survives.
     */
    fun recordedAttempts(session: StudySession): List<Pair<Question, Attempt>> = session.attempts
        .mapNotNull { attempt ->
            val question = session.questions.getOrNull(attempt.position) ?: return@mapNotNull null
            // Drops attempts whose session, question id or content revision differs, questions
            // from another bank version, and non-special6520 questions in a special6520 session.
            if (attempt.sessionId != session.id ||
                attempt.questionId != question.id ||
                attempt.contentRevision != question.contentRevision ||
                question.bankVersion != session.bankVersion ||
                (session.special6520 && !question.special6520)
            ) return@mapNotNull null
            question to attempt
        }
        .distinctBy { it.second.position }
        .sortedBy { it.second.position }
        .distinctBy { it.first.id }

    fun select(session: StudySession): SessionReviewPlan {
        if (!session.completed || session.outcome == Outcome.CANCELLED) {
            return SessionReviewPlan(session.id, emptyList())
        }
        // Review only the questions whose attempts were recorded in the finished session.
        val items = recordedAttempts(session).mapNotNull { (question, attempt) ->
            val requiresVerification = question.requiresVerification || attempt.dynamicUnverified
            // A verification need overrides an independently correct answer, so such questions
            // still appear, labelled VERIFICATION.
            if (attempt.independentlyCorrect && !requiresVerification) return@mapNotNull null
            val reason = when {
                requiresVerification -> SessionReviewReason.VERIFICATION
                attempt.assisted -> SessionReviewReason.ASSISTED
                attempt.assessed && attempt.grade == Grade.REVIEW -> SessionReviewReason.INCORRECT
                else -> SessionReviewReason.UNASSESSED
            }
            SessionReviewItem(question, attempt, reason)
        }
        return SessionReviewPlan(session.id, items)
    }
}
