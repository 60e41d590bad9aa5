/*
 * Computes a question's next review time from each attempt and orders questions for a session.
 * apply returns an updated copy of the progress record, and plan sorts questions by those records
 * without changing them.
 */
package com.lantelin.study.core

object ReviewSchedule {
    private const val DAY = 24 * 60 * 60 * 1_000L
    /**
     * Review gaps in days, chosen by the recovery-session count.
     */
    private val intervals = longArrayOf(1L, 3L, 7L, 14L, 30L)

    fun apply(previous: QuestionProgress, attempt: Attempt): QuestionProgress {
        // A content revision that differs from the last recorded one discards earned recovery
        // sessions; a null previous revision keeps them.
        val current = if (
            previous.lastContentRevision != null &&
            previous.lastContentRevision != attempt.contentRevision
        ) {
            previous.copy(recoverySessions = 0, lastRecoverySessionId = null)
        } else {
            previous
        }
        // Only one recovery session counts per session id, so repeated correct answers within one
        // session add nothing.
        val newRecoverySession = attempt.independentlyCorrect &&
            current.lastRecoverySessionId != attempt.sessionId
        val recoverySessions = when {
            attempt.assessed && attempt.grade == Grade.REVIEW -> 0
            newRecoverySession -> current.recoverySessions + 1
            else -> current.recoverySessions
        }
        val delay = if (attempt.independentlyCorrect) {
            // Example: 1 session gives 1 day, 3 give 7, and 6 or more stay at 30; a count reset to
            // 0 also maps to 1 day.
            intervals[(recoverySessions - 1).coerceIn(0, intervals.lastIndex)]
        } else {
            intervals.first()
        }
        return current.copy(
            seen = true,
            totalAttempts = current.totalAttempts + 1,
            independentCorrect = current.independentCorrect + if (attempt.independentlyCorrect) 1 else 0,
            recoverySessions = recoverySessions,
            lastRecoverySessionId = if (newRecoverySession) attempt.sessionId else current.lastRecoverySessionId,
            dueAt = attempt.recordedAt + delay * DAY,
            lastGrade = if (attempt.assessed) attempt.grade else Grade.UNASSESSED,
            lastAttemptAt = attempt.recordedAt,
            lastContentRevision = attempt.contentRevision
        )
    }

    /**
     * A limit of zero or less still yields one question when the list is non-empty.
     */
    fun plan(
        questions: List<Question>,
        progress: Map<String, QuestionProgress>,
        now: Long,
        limit: Int
    ): List<Question> = questions
        .sortedWith(
            compareBy({ q ->
                // Due first, then unseen, then seen but not yet due
                when {
                    // Missing progress counts as unseen.
                    progress[q.id]?.isDue(now) == true -> 0
                    progress[q.id]?.seen != true -> 1
                    else -> 2
                }
            }, { q ->
                if (progress[q.id]?.isDue(now) == true) {
                    // Due questions come earliest-due first; the others go by fewer attempts, then
                    // by id for a stable order.
                    progress[q.id]?.dueAt ?: Long.MAX_VALUE
                } else {
                    (progress[q.id]?.totalAttempts ?: 0).toLong()
                }
            }, { q ->
                progress[q.id]?.totalAttempts ?: 0
            }, { it.id })
        )
        .take(limit.coerceAtLeast(1))
}
