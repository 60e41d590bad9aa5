/*
 * Holds a DataStore edit block that removes every stored preference.
 */
package com.lantelin.study.data

import androidx.datastore.preferences.core.MutablePreferences

internal val clearPreferences: suspend (MutablePreferences) -> Unit = { preferences -> preferences.clear() }
