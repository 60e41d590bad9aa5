/*
 * Gives each Context one preferences DataStore for the file named study_preferences, created
 * lazily by the delegate.
 */
package com.lantelin.study.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.studyDataStore: DataStore<Preferences> by preferencesDataStore(name = "study_preferences")
