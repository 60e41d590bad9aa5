/*
 * Records one attempt on a learning exercise. It loads the exercise's progress or starts a fresh
 * entry, increments the counters and saves the result under the active profile. It then refreshes
 * the store.
 */
package com.lantelin.study.data

import com.lantelin.study.core.LearningCatalog
import com.lantelin.study.core.LearningProgress

internal suspend fun recordLearning(
    store: StudyStore,
    exerciseId: String,
    independent: Boolean,
    assisted: Boolean
) {
    require(exerciseId in LearningCatalog.ids)
    // An attempt can be independent or assisted but never both; when both are false, it counts
    // only toward attempts.
    require(!independent || !assisted)
    val current = store.mutable.value.learningProgress[exerciseId]
        ?: LearningProgress(exerciseId)
    require(current.attempts < 1_000_000)
    val next = current.copy(
        attempts = current.attempts + 1,
        independent = current.independent + if (independent) 1 else 0,
        assisted = current.assisted + if (assisted) 1 else 0,
        lastPracticed = System.currentTimeMillis()
    )
    store.dao.saveLearningProgress(
        LearningProgressEntity.from(next, store.mutable.value.preferences.activeProfileId)
    )
    store.refresh()
}
