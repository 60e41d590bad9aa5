/*
 * Suspend alias that passes an id straight to the store's reveal.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

private suspend fun StudyStore.revealById(id: String) = reveal(id)
