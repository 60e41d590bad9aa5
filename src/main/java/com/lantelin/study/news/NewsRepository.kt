/*
 * Reads and refreshes the news edition: the cached edition first, then the posts API, or the RSS
 * feed when the API fails. New editions and photos are saved through NewsCache with the generation
 * read before the fetch, so a clear during a download wins.
 */
package com.lantelin.study.news

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewsRepository(private val context: Context) {
    private val edition get() = File(NewsCache.location(context), "edition.json")

    private fun photoFile(url: String) = File(NewsCache.location(context), "${UUID.nameUUIDFromBytes(url.toByteArray())}.img")

    /** The saved edition, or null when there is none or it cannot be read. */
    suspend fun cached(): NewsEdition? = withContext(Dispatchers.IO) {
        NewsCache.get(edition, RedCubanaFeed.FEED_LIMIT)?.let { runCatching { RedCubanaFeed.fromCache(it.decodeToString()) }.getOrNull() }
    }

    /** Fetches a new edition; throws when neither the API nor the feed gives a story. */
    suspend fun refresh(previous: NewsEdition?): NewsEdition = withContext(Dispatchers.IO) {
        val generation = NewsCache.generation()
        val stories = try {
            RedCubanaFeed.fromApi(NewsHttp.read(RedCubanaFeed.API).decodeToString())
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            RedCubanaFeed.fromRss(NewsHttp.read(RedCubanaFeed.RSS).decodeToString(), previous?.stories.orEmpty())
        }
        val next = NewsEdition(System.currentTimeMillis(), stories.ifEmpty { throw IllegalStateException("no stories") })
        val photos = stories.mapNotNull { story -> story.photo?.let { photoFile(it).name } }.toSet()
        NewsCache.save(edition, next.encode().toByteArray(), generation, photos)
        next
    }

    /** The story's photo from the cache, else downloaded and cached; null when it cannot be had. */
    suspend fun photo(url: String): ImageBitmap? = withContext(Dispatchers.IO) {
        val file = photoFile(url)
        val generation = NewsCache.generation()
        try {
            val bytes = NewsCache.get(file, RedCubanaFeed.PHOTO_LIMIT)
                ?: NewsHttp.read(url).also { NewsCache.save(file, it, generation) }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        }
    }
}
