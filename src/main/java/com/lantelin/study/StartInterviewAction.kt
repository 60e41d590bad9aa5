/*
 * Captures the short-or-full flag at construction and passes it unchanged to startInterview when
 * run.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

/** Start an interview (short or not). */
class StartInterviewAction(private val isShort: Boolean) : suspend (StudyStore) -> Unit {
    override suspend fun invoke(store: StudyStore) {
        store.startInterview(isShort)
    }
}
