/*
 * Groups a finished session's review items by reason. Verification questions are kept apart from
 * the rest, with counts for three of the four reasons.
 */
package com.lantelin.study.core

data class SessionReviewPlan(
    val sourceSessionId: String,
    val items: List<SessionReviewItem>,
) {
    /**
     * Incorrect, assisted and unassessed questions together, in item order.
     */
    val questions: List<Question> get() = items
        .filter { it.reason != SessionReviewReason.VERIFICATION }
        .map { it.question }
    val verificationQuestions: List<Question> get() = items
        .filter { it.reason == SessionReviewReason.VERIFICATION }
        .map { it.question }
    val incorrectCount: Int get() = items.count { it.reason == SessionReviewReason.INCORRECT }
    val assistedCount: Int get() = items.count { it.reason == SessionReviewReason.ASSISTED }
    val unassessedCount: Int get() = items.count { it.reason == SessionReviewReason.UNASSESSED }
}
