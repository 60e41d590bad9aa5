/*
 * Builds a backup snapshot. Preferences come from the store's in-memory state, while profiles,
 * sessions, attempts, progress and learning progress are read through the DAO. Each profile's
 * stored preparation JSON is decoded separately for that profile.
 */
package com.lantelin.study.data

import com.lantelin.study.core.PreparationState

import org.json.JSONObject

internal suspend fun exportBackupData(store: StudyStore): BackupData {
    val state = store.mutable.value
    // createdAt is the wall-clock time of the export, in epoch milliseconds.
    return BackupData(
        createdAt = System.currentTimeMillis(),
        preferences = state.preferences,
        profiles = store.dao.profiles(),
        sessions = store.dao.allSessions(),
        attempts = store.dao.allAttempts(),
        progress = store.dao.allProgress(),
        learning = store.dao.allLearningProgress(),
        // Profiles without a stored preparation get an empty default state.
        preparations = store.dao.profiles().associate { profile ->
            profile.id to (
                store.dao.preparation(profile.id)
                    ?.let { PreparationJson.decode(JSONObject(it.stateJson)) }
                    ?: PreparationState()
                )
        }
    )
}
