/*
 * Adds a known checklist id to the current preparation state when checked, or removes it
 * otherwise, then saves the updated state.
 */
package com.lantelin.study.data

import com.lantelin.study.core.PreparationCatalog

internal suspend fun setChecklist(
    store: StudyStore,
    id: String,
    checked: Boolean
) {
    require(id in PreparationCatalog.checklistIds)
    val current = store.mutable.value.preparation
    store.savePreparation(
        current.copy(
            checked = if (checked) current.checked + id else current.checked - id
        )
    )
}
