/*
 * Names why a question from a finished session is queued for review.
 */
package com.lantelin.study.core

enum class SessionReviewReason { INCORRECT, ASSISTED, UNASSESSED, VERIFICATION }
