/*
 * Holds one question's study record, which ReviewSchedule rebuilds after each attempt and reads to
 * order questions.
 */
package com.lantelin.study.core

data class QuestionProgress(
    val questionId: String,
    val seen: Boolean = false,
    val favorite: Boolean = false,
    val totalAttempts: Int = 0,
    val independentCorrect: Int = 0,
    val recoverySessions: Int = 0,
    val lastRecoverySessionId: String? = null,
    val dueAt: Long? = null,
    val lastGrade: Grade? = null,
    val lastAttemptAt: Long? = null,
    val lastContentRevision: String? = null
) {
    /**
     * Three or more recovery sessions count as consolidated.
     */
    val consolidated: Boolean get() = recoverySessions >= 3

    fun isDue(now: Long): Boolean = dueAt != null && dueAt <= now
}
