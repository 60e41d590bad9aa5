/*
 * Empties every stored table, then reseeds one profile and default settings.
 */
package com.lantelin.study.data

internal suspend fun StudyStore.clearAllStoredData() {
    dao.clearAttempts()
    dao.clearSessions()
    dao.clearProgress()
    dao.clearLearningProgress()
    dao.clearPreparation()
    dao.clearProfiles()
    // Seeds a fresh profile so a profile always exists after clearing.
    dao.insertProfile(ProfileEntity(createdAt = System.currentTimeMillis()))
    dao.saveSettings(SettingsEntity(preferencesJson = PreferencesJson.encode(defaults()).toString()))
}
