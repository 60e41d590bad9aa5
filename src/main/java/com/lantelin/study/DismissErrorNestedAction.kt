/*
 * Same forwarding as the other dismiss action: invoking it with a store just calls dismissError on
 * that store.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

/** Dismisses the current error on the store. */
class DismissErrorNestedAction : suspend (StudyStore) -> Unit {
    override suspend fun invoke(store: StudyStore) {
        store.dismissError()
    }
}
