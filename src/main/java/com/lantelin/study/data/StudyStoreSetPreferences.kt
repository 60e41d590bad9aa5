/*
 * Applies the caller's transform to the current preferences and adjusts the result. It then writes
 * the result to storage and only afterwards publishes it in memory.
 */
package com.lantelin.study.data

import com.lantelin.study.core.StudyPreferences

suspend fun StudyStore.setPreferences(transform: (StudyPreferences) -> StudyPreferences) {
    val next = transform(mutable.value.preferences)
    // "system" is stored as "light"; the active profile cannot be changed through a preferences transform
    val safe = next.copy(
        theme = if (next.theme == "system") "light" else next.theme,
        activeProfileId = mutable.value.preferences.activeProfileId,
    )
    // If persisting throws, the in-memory state and its error stay as they were.
    persistPreferences(safe)
    mutable.value = mutable.value.copy(preferences = safe, error = null)
}
