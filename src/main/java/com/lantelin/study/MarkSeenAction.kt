/*
 * Captures one id at construction and, when run against a store, passes it to markSeen.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

/** Marks an id as seen. */
class MarkSeenAction(private val id: String) : suspend (StudyStore) -> Unit {
    override suspend fun invoke(store: StudyStore) {
        store.markSeen(id)
    }
}
