/*
 * Records one graded answer within a session; its two derived flags set apart an unaided correct
 * answer and any graded answer from those given with assistance or unverified dynamic content.
 */
package com.lantelin.study.core

data class Attempt(
    val id: String,
    val sessionId: String,
    val questionId: String,
    val position: Int,
    val grade: Grade,
    val assisted: Boolean,
    val dynamicUnverified: Boolean,
    val contentRevision: String,
    val recordedAt: Long,
    val evaluationSource: String = "self",
    val answeredCount: Int = 0
) {
    val independentlyCorrect: Boolean
        get() = grade == Grade.CORRECT && !assisted && !dynamicUnverified

    val assessed: Boolean
        get() = grade != Grade.UNASSESSED && !assisted && !dynamicUnverified
}
