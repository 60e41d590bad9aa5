/*
 * Decodes the backup, replaces the database with it, refreshes the store with its preferences and
 * returns a preview.
 */
package com.lantelin.study.data

internal suspend fun restoreBackup(bytes: ByteArray, store: StudyStore): BackupPreview =
    BackupCodec.decode(bytes, store.mutable.value.allQuestions).let { data ->
        store.database.replaceBackup(data)
        store.refresh(data.preferences)
        data.preview()
    }
