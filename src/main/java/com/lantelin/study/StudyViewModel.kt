/*
 * Holds the app's one StudyStore for the activity and runs its commands in viewModelScope. busy is
 * set while a command runs and dataBusy while a backup is written, read or restored; the backup
 * steps report their result as one of the status codes that CitizenAppContent shows.
 */
package com.lantelin.study

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.data.BackupException
import com.lantelin.study.data.BackupPreview
import com.lantelin.study.data.StudyStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StudyViewModel(application: Application) : AndroidViewModel(application) {
    val store = StudyStore(application)
    var busy by mutableStateOf(false)
        private set
    var dataBusy by mutableStateOf(false)
        private set
    var pendingBackup by mutableStateOf<BackupPreview?>(null)
        private set
    var backupStatus by mutableStateOf<String?>(null)
    var restoredVersion by mutableIntStateOf(0)
        private set
    private var pendingBytes: ByteArray? = null

    fun action(block: suspend StudyStore.(StudyStore) -> Unit) {
        busy = true
        viewModelScope.launch {
            try {
                store.block(store)
            } finally {
                busy = false
            }
        }
    }

    /** Saves next only when it differs from the preferences the screen was drawn with. */
    fun preferences(old: StudyPreferences, next: StudyPreferences) {
        if (next != old) action { setPreferences { next } }
    }

    fun exportTo(uri: Uri) = backup("failed_export") {
        val bytes = store.exportBackup()
        withContext(Dispatchers.IO) {
            getApplication<Application>().contentResolver.openOutputStream(uri, "wt")!!.use { it.write(bytes) }
        }
        backupStatus = "exported"
    }

    fun readBackup(uri: Uri) = backup("failed_import") {
        val bytes = withContext(Dispatchers.IO) {
            getApplication<Application>().contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        }
        pendingBackup = store.inspectBackup(bytes)
        pendingBytes = bytes
    }

    fun restoreBackup() {
        val bytes = pendingBytes ?: return
        cancelRestore()
        backup("restore_failed") {
            store.restoreBackup(bytes)
            restoredVersion++
            backupStatus = "restored"
        }
    }

    fun cancelRestore() {
        pendingBackup = null
        pendingBytes = null
    }

    fun dismissBackupStatus() {
        backupStatus = null
    }

    /** A BackupException names its own status; any other failure gives the fallback code. */
    private fun backup(fallback: String, block: suspend () -> Unit) {
        if (dataBusy) return
        dataBusy = true
        viewModelScope.launch {
            try {
                block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                backupStatus = when ((error as? BackupException)?.reason) {
                    BackupException.Reason.TOO_LARGE -> "large"
                    BackupException.Reason.UNSUPPORTED -> "unsupported"
                    BackupException.Reason.INVALID, BackupException.Reason.EMPTY -> "invalid"
                    else -> fallback
                }
            } finally {
                dataBusy = false
            }
        }
    }

    override fun onCleared() {
        store.close()
    }
}
