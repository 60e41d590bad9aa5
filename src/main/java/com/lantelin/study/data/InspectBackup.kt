/*
 * Decodes backup bytes against the current questions and returns only a preview, writing nothing.
 */
package com.lantelin.study.data

internal suspend fun inspectBackup(bytes: ByteArray, store: StudyStore): BackupPreview =
    BackupCodec.decode(bytes, store.mutable.value.allQuestions).preview()
