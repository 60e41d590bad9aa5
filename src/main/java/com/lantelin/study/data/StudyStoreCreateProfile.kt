/*
 * Creates a profile with a normalized alias and makes it active. The profile insert and the
 * preference write share one Room transaction, then in-memory state is refreshed.
 */
package com.lantelin.study.data

import androidx.room.withTransaction

import com.lantelin.study.core.LocalProfiles

import java.util.UUID

internal suspend fun StudyStore.createProfile(alias: String) {
    val normalized = LocalProfiles.normalizeAlias(alias)
    // Throws IllegalArgumentException once five profiles exist.
    require(dao.profiles().size < 5)
    val profile = ProfileEntity(id = UUID.randomUUID().toString(), alias = normalized, createdAt = System.currentTimeMillis())
    val updatedPreferences = mutable.value.preferences.copy(activeProfileId = profile.id)
    database.withTransaction {
        dao.insertProfile(profile)
        persistPreferences(updatedPreferences)
    }
    refresh(updatedPreferences)
}
