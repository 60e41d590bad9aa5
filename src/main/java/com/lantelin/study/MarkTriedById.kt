/*
 * Suspend alias that passes an id straight to the store's markTried.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

private suspend fun StudyStore.markTriedById(id: String) = markTried(id)
