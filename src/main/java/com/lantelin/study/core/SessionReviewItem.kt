/*
 * Pairs a question with its attempt and a review reason.
 */
package com.lantelin.study.core

data class SessionReviewItem(
    val question: Question,
    val attempt: Attempt,
    val reason: SessionReviewReason
)
