/*
 * Builds a share chooser for the app's own installed APK. On the IO dispatcher, and under a mutex,
 * it copies the base APK into a cache subfolder, verifies and renames the copy, and removes other
 * files there. It then offers the copy as a FileProvider URI with read permission.
 */
package com.lantelin.study.share

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Provisions the installed APK for sharing. Two contracts are enforced:
 *  - single-APK only: an installed split set is refused;
 *  - never a partial file: the APK is copied to a temp sibling, size-checked, renamed
 *    onto the stable name, and only then are other files in the folder removed.
 */
object InstallerShare {

    /**
     * Serializes copies, so one call's cleanup can't delete another call's staging file.
     */
    private val copying = Mutex()

    /**
     * Copies the installed APK (IO) and returns a ready chooser intent. Throws
     * [IllegalStateException] when the install is APK-split or the copy doesn't verify.
     */
    suspend fun chooser(context: Context, caption: String): Intent = withContext(Dispatchers.IO) {
        val app = context.applicationContext
        val shared = copying.withLock {
            val info = app.applicationInfo
            // Any split APK entry throws IllegalStateException here, before any file is made.
            check(info.splitSourceDirs.isNullOrEmpty())

            val source = File(info.sourceDir)
            // mkdirs returns false when the folder already exists, so isDirectory lets repeat
            // calls through.
            val dir = File(app.cacheDir, "installer").apply { check(mkdirs() || isDirectory) }
            val target = File(dir, "LanteLin-1.0.0.apk")
            val staging = File.createTempFile(".copy-", ".tmp", dir)

            try {
                source.inputStream().use { input ->
                    staging.outputStream().use { output ->
                        val copied = input.copyTo(output)
                        // A short copy or an empty source throws; the previous target is left as
                        // it was.
                        check(copied == source.length() && source.length() > 0L)
                    }
                }
                check(staging.renameTo(target))

                // Only after the new file verifies do older copies go away — never before.
                dir.listFiles()?.forEach { if (it != target) it.delete() }
            } finally {
                // After a successful rename there is nothing here to delete; on failure this
                // removes the partial copy.
                staging.delete()
            }
            target
        }

        // The authority is the package name plus ".share", and the provider with that authority
        // must cover this folder.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.share", shared)
        Intent(Intent.ACTION_SEND).apply {
            type = "application/vnd.android.package-archive"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The ClipData carries the URI so the read grant reaches the chosen app.
            clipData = ClipData.newRawUri(shared.name, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.let { Intent.createChooser(it, caption) }
    }
}
