/*
 * A suspending function value that, when run against a StudyStore, forwards straight to its
 * dismissError call.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

/** Dismisses the current error on the store. */
class DismissErrorAction : suspend (StudyStore) -> Unit {
    override suspend fun invoke(store: StudyStore) {
        store.dismissError()
    }
}
