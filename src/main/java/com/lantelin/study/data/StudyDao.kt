/*
 * Declares the Room queries for profiles, progress, learning progress, attempts, sessions,
 * settings and preparation. Per-profile reads default to the id "default", the same default
 * SessionEntity gives its profileId column. The clear methods wipe a table for every profile,
 * while the deleteProfile methods remove one profile's rows, so fully removing a profile takes one
 * call per table. Inserts marked REPLACE overwrite the row with the same primary key.
 */
package com.lantelin.study.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StudyDao {
    @Query("SELECT * FROM profiles ORDER BY createdAt ASC")
    suspend fun profiles(): List<ProfileEntity>
    /**
     * saveProfile and insertProfile both replace any profile with the same key, so either one acts
     * as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveProfile(profile: ProfileEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertProfile(profile: ProfileEntity)
    /**
     * Deletes the rows of all profiles, unlike deleteProfileProgress.
     */
    @Query("DELETE FROM progress") suspend fun clearProgress()

    @Query("DELETE FROM attempts") suspend fun clearAttempts()

    @Query("DELETE FROM learning_progress") suspend fun clearLearningProgress()

    /**
     * Earliest review date comes first, so the items that are due lead the list.
     */
    @Query("SELECT * FROM progress WHERE profileId = :profileId ORDER BY nextReviewDate ASC")
    suspend fun progress(profileId: String = "default"): List<ProgressEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveProgress(progress: ProgressEntity)

    /**
     * Least recently seen items come first.
     */
    @Query("SELECT * FROM learning_progress WHERE profileId = :profileId ORDER BY lastSeenDate ASC")
    suspend fun learningProgress(profileId: String = "default"): List<LearningProgressEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveLearningProgress(progress: LearningProgressEntity)

    /**
     * No conflict strategy is set, so Room's default ABORT applies and a duplicate key throws.
     * Returns the new row id.
     */
    @Insert suspend fun insertAttempt(attempt: AttemptEntity): Long

    /**
     * Newest attempts come first.
     */
    @Query("SELECT * FROM attempts WHERE profileId = :profileId ORDER BY createdAt DESC") suspend fun attempts(profileId: String = "default"): List<AttemptEntity>

    @Query("SELECT * FROM sessions WHERE profileId = :profileId ORDER BY startedAt DESC") suspend fun sessions(profileId: String = "default"): List<SessionEntity>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveSession(session: SessionEntity)

    @Query("DELETE FROM sessions") suspend fun clearSessions()

    @Query("DELETE FROM profiles") suspend fun clearProfiles()


    /**
     * Null until saveSettings has stored the single row.
     */
    @Query("SELECT * FROM settings WHERE id = 1") suspend fun settings(): SettingsEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveSettings(settings: SettingsEntity)

    @Query("SELECT * FROM preparation WHERE profileId = :profileId") suspend fun preparation(profileId: String = "default"): PreparationEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun savePreparation(value: PreparationEntity)
    @Query("DELETE FROM preparation") suspend fun clearPreparation()


    /**
     * The all* reads span every profile and set no order.
     */
    @Query("SELECT * FROM progress") suspend fun allProgress(): List<ProgressEntity>
    @Query("SELECT * FROM learning_progress") suspend fun allLearningProgress(): List<LearningProgressEntity>
    @Query("SELECT * FROM attempts") suspend fun allAttempts(): List<AttemptEntity>
    @Query("SELECT * FROM sessions") suspend fun allSessions(): List<SessionEntity>
    @Query("SELECT * FROM preparation") suspend fun allPreparations(): List<PreparationEntity>
    @Query("DELETE FROM preparation WHERE profileId = :profileId") suspend fun deleteProfilePreparation(profileId: String)
    @Query("DELETE FROM progress WHERE profileId = :profileId") suspend fun deleteProfileProgress(profileId: String)
    @Query("DELETE FROM learning_progress WHERE profileId = :profileId") suspend fun deleteProfileLearning(profileId: String)
    @Query("DELETE FROM attempts WHERE profileId = :profileId") suspend fun deleteProfileAttempts(profileId: String)
    @Query("DELETE FROM sessions WHERE profileId = :profileId") suspend fun deleteProfileSessions(profileId: String)
    /**
     * Removes only the profile row. Its data needs the other deleteProfile calls.
     */
    @Query("DELETE FROM profiles WHERE id = :profileId") suspend fun deleteProfile(profileId: String)
}
