/*
 * Deletes all rows stored for one profile id, the profile row last, then saves the given
 * preferences.
 */
package com.lantelin.study.data

import com.lantelin.study.core.StudyPreferences

internal suspend fun StudyStore.deleteProfileData(id: String, preferences: StudyPreferences) {
    dao.deleteProfileAttempts(id)
    dao.deleteProfileSessions(id)
    dao.deleteProfileProgress(id)
    dao.deleteProfileLearning(id)
    dao.deleteProfilePreparation(id)
    dao.deleteProfile(id)
    persistPreferences(preferences)
}
