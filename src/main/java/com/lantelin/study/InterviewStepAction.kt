/*
 * Captures an id, an action string and a rating at construction, then hands all three in that
 * order to the store's interviewStep when invoked.
 */
package com.lantelin.study

import com.lantelin.study.core.InterviewRating
import com.lantelin.study.data.StudyStore

/** Runs an interview step. */
class InterviewStepAction(
    private val id: String,
    private val action: String,
    private val rating: InterviewRating,
) : suspend (StudyStore) -> Unit {
    override suspend fun invoke(store: StudyStore) {
        store.interviewStep(id, action, rating)
    }
}
