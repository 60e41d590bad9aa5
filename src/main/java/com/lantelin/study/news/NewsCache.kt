/*
 * Stores news bytes in files under the app cache directory, with one lock guarding every read,
 * write and wipe. A generation counter, raised by clear, lets save drop writes that began before a
 * wipe: callers read generation() before fetching and pass that value back as expected.
 */
package com.lantelin.study.news

import android.content.Context
import android.util.AtomicFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Private on-disk news cache; files are replaced atomically and invalidated by [clear]. */
object NewsCache {
    private val lock = Any()
    private var generationValue = 0L

    internal fun generation(): Long = synchronized(lock) { generationValue }

    internal fun location(context: Context): File = File(context.cacheDir, "redcubana-news")

    suspend fun clear(context: Context): Unit = withContext(Dispatchers.IO) {
        synchronized(lock) {
            // Raising the counter before deleting makes any pending save with the old value return
            // without writing, so a late download cannot bring back cleared data.
            generationValue += 1
            location(context).deleteRecursively()
        }
    }

    internal fun get(file: File, maxBytes: Int): ByteArray? =
        synchronized(lock) {
            // Any failure, such as a missing file, yields null instead of throwing.
            runCatching {
                AtomicFile(file).openRead().use { RedCubanaFeed.readLimited(it, maxBytes) }
            }.getOrNull()
        }

    internal fun save(file: File, bytes: ByteArray, expected: Long, retain: Set<String>? = null): Unit =
        synchronized(lock) {
            // Example: generation() returned 3, then clear made it 4, so save with expected 3
            // returns without writing.
            if (expected != generationValue) return
            runCatching {
                val directory = requireNotNull(file.parentFile)
                directory.mkdirs()
                val atomic = AtomicFile(file)
                val output = atomic.startWrite()
                try {
                    output.write(bytes)
                    atomic.finishWrite(output)
                } catch (error: Exception) {
                    atomic.failWrite(output)
                    throw error
                }
                // With retain given, other .img files in the same directory are deleted after a
                // successful write. Errors anywhere in this block are swallowed.
                retain ?: return@runCatching
                directory.listFiles()
                    ?.filter { it.name.endsWith(".img") && it.name !in retain }
                    ?.forEach(File::delete)
            }
        }
}
