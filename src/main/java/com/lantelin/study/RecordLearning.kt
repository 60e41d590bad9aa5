/*
 * Suspend wrapper that forwards the id and both flags to recordLearning, unchanged and in the same
 * order.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

private suspend fun StudyStore.recordLearningFor(id: String, independent: Boolean, assisted: Boolean) = recordLearning(id, independent, assisted)
