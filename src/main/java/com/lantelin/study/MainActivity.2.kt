/*
 * Forwards a session start, with its mode, question ids and length, to the study store.
 */
package com.lantelin.study

import com.lantelin.study.core.SessionMode
import com.lantelin.study.data.StudyStore

private suspend fun startCitizenSession(
    store: StudyStore,
    mode: SessionMode,
    ids: List<String>,
    length: Int,
) {
    store.startSession(mode, ids, length)
}
