/*
 * Private suspend alias that passes the id and checked flag straight to setChecklist.
 */
package com.lantelin.study

import com.lantelin.study.data.StudyStore

private suspend fun StudyStore.setChecklistItem(id: String, checked: Boolean) = setChecklist(id, checked)
