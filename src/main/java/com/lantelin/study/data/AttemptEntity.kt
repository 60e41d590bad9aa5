/*
 * Stores an Attempt as a flat row with the grade kept as its enum name string. model() and from()
 * convert field by field in both directions, and the arguments follow the positional order of the
 * Attempt constructor.
 */
package com.lantelin.study.data

import com.lantelin.study.core.Attempt
import com.lantelin.study.core.Grade

data class AttemptEntity(
    val id: String,
    val sessionId: String,
    val questionId: String,
    val position: Int,
    val grade: String,
    val assisted: Boolean,
    val dynamicUnverified: Boolean,
    val contentRevision: String,
    val recordedAt: Long,
    val evaluationSource: String,
    val answeredCount: Int,
) {
    /**
     * Grade.valueOf throws IllegalArgumentException when the stored grade string matches no
     * constant name, for example after a Grade constant is renamed.
     */
    fun model(): Attempt = Attempt(
        id,
        sessionId,
        questionId,
        position,
        Grade.valueOf(grade),
        assisted,
        dynamicUnverified,
        contentRevision,
        recordedAt,
        evaluationSource,
        answeredCount,
    )

    companion object {
        // Arguments are positional, so reordering same-typed String parameters in Attempt would
        // swap fields silently; grade.name is what valueOf reads back.
        fun from(attempt: Attempt): AttemptEntity = AttemptEntity(
            attempt.id,
            attempt.sessionId,
            attempt.questionId,
            attempt.position,
            attempt.grade.name,
            attempt.assisted,
            attempt.dynamicUnverified,
            attempt.contentRevision,
            attempt.recordedAt,
            attempt.evaluationSource,
            attempt.answeredCount,
        )
    }
}
