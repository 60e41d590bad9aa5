/*
 * Restores a backup by wiping every study table and re-inserting the snapshot inside one Room
 * transaction, so a thrown check or insert error rolls back and leaves the earlier data in place.
 */
package com.lantelin.study.data

import androidx.room.withTransaction

suspend fun StudyDatabase.replaceBackup(data: BackupData): Unit = withTransaction {
    val dao = dao()
    dao.clearAttempts()
    dao.clearSessions()
    dao.clearProgress()
    dao.clearLearningProgress()
    dao.clearPreparation()
    dao.clearProfiles()
    // Inserts run in the reverse of the clearing order: profiles first, then sessions, then
    // attempts.
    data.profiles.forEach { dao.insertProfile(it) }
    data.sessions.forEach { dao.saveSession(it) }
    // Every restored attempt must actually be inserted.
    data.attempts.forEach { attempt -> check(dao.insertAttempt(attempt) != -1L) }
    data.progress.forEach { dao.saveProgress(it) }
    data.learning.forEach { dao.saveLearningProgress(it) }
    data.preparations.forEach { (profile, state) ->
        dao.savePreparation(PreparationEntity(profile, PreparationJson.encode(state).toString()))
    }
    dao.saveSettings(SettingsEntity(json = PreferencesJson.encode(data.preferences).toString()))
}
