/*
 * Holds one question's saved progress as flat fields keyed by profile and question id, and
 * converts it to and from the core QuestionProgress model. model() rebuilds the model and turns
 * the stored grade name back into a Grade. from() does the reverse and stores the grade by its
 * enum name. The grade is the only field whose type changes, so both directions must stay in step.
 */
package com.lantelin.study.data

import com.lantelin.study.core.Grade
import com.lantelin.study.core.QuestionProgress

/** Per-question persisted progress. Mirrors [QuestionProgress] one-to-one. */
data class ProgressEntity(
    val profileId: String = "default",
    val questionId: String,
    val seen: Boolean,
    val favorite: Boolean,
    val totalAttempts: Int,
    val independentCorrect: Int,
    val recoverySessions: Int,
    val lastRecoverySessionId: String?,
    val dueAt: Long?,
    val lastGrade: String?,
    val lastAttemptAt: Long?,
    val lastContentRevision: String?,
) {
    /**
     * Grade.valueOf throws IllegalArgumentException when the stored name matches no Grade
     * constant, for example after a constant is renamed. A null grade stays null. The profile id
     * is dropped here.
     */
    fun model(): QuestionProgress = QuestionProgress(
        questionId = questionId,
        seen = seen,
        favorite = favorite,
        totalAttempts = totalAttempts,
        independentCorrect = independentCorrect,
        recoverySessions = recoverySessions,
        lastRecoverySessionId = lastRecoverySessionId,
        dueAt = dueAt,
        lastGrade = lastGrade?.let { Grade.valueOf(it) },
        lastAttemptAt = lastAttemptAt,
        lastContentRevision = lastContentRevision,
    )

    companion object {
        // The profileId parameter defaults to "default", the same as the entity's own default. So
        // an entity passed through model() and back through from() without an explicit profile
        // ends up under "default".
        fun from(p: QuestionProgress, profileId: String = "default"): ProgressEntity =
            ProgressEntity(
                profileId = profileId,
                questionId = p.questionId,
                seen = p.seen,
                favorite = p.favorite,
                totalAttempts = p.totalAttempts,
                independentCorrect = p.independentCorrect,
                recoverySessions = p.recoverySessions,
                lastRecoverySessionId = p.lastRecoverySessionId,
                dueAt = p.dueAt,
                lastGrade = p.lastGrade?.name,
                lastAttemptAt = p.lastAttemptAt,
                lastContentRevision = p.lastContentRevision,
            )
    }
}
