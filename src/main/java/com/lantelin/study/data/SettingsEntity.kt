/*
 * Holds app preferences as one JSON row whose id stays 1.
 */
package com.lantelin.study.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey val id: Int = 1,
    val preferencesJson: String
)
