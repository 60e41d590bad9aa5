/*
 * Holds one full snapshot of study data for backup and restore, and sums it into counts through
 * preview().
 */
package com.lantelin.study.data

import com.lantelin.study.core.PreparationState
import com.lantelin.study.core.StudyPreferences

data class BackupData(
    val createdAt: Long,
    val preferences: StudyPreferences,
    val profiles: List<ProfileEntity>,
    val sessions: List<SessionEntity>,
    val attempts: List<AttemptEntity>,
    val progress: List<ProgressEntity>,
    val learning: List<LearningProgressEntity>,
    val preparations: Map<String, PreparationState> = mapOf("default" to PreparationState()),
) {
    /**
     * Falls back to a fresh state when the backup has no "default" entry.
     */
    val preparation: PreparationState get() = preparations["default"] ?: PreparationState()
    fun preview() = BackupPreview(
        createdAt = createdAt,
        sessions = sessions.size,
        attempts = attempts.size,
        favorites = progress.count { it.favorite },
        learningExercises = learning.count { it.attempts > 0 },
        interviews = preparations.values.sumOf { it.history.size + if (it.interview != null) 1 else 0 },
        checklistItems = preparations.values.sumOf { it.checked.size },
        profiles = profiles.size,
    )
}
