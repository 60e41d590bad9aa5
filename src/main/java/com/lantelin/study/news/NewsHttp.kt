/*
 * Downloads the two fixed feed endpoints and image URLs over HTTPS into bounded byte arrays. read
 * sorts each URL into a kind, then sets the Accept header, size cap and allowed content types for
 * that kind. It throws on any non-200 status, an oversized declared length or an unexpected type.
 * The body goes through RedCubanaFeed.readLimited, whose callback checks for cancellation and a
 * 15-second overall deadline.
 */
package com.lantelin.study.news

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/** Size- and time-bounded HTTPS fetches of the news feed and its images. */
object NewsHttp {
    @Throws(IOException::class)
    suspend fun read(url: String): ByteArray {
        // Any URL other than the two endpoints counts as an image and must come back unchanged
        // from RedCubanaFeed.image.
        val image = url != RedCubanaFeed.API && url != RedCubanaFeed.RSS
        require(!image || RedCubanaFeed.image(url) == url)
        // Images may be up to 1 MiB and feed responses up to 512 KiB.
        val maxBytes = if (image) RedCubanaFeed.PHOTO_LIMIT else RedCubanaFeed.FEED_LIMIT
        val context = currentCoroutineContext()
        context.ensureActive()
        // Overall deadline uses elapsed monotonic time, immune to wall-clock editing.
        val started = System.nanoTime()
        val connection = URL(url).openConnection() as HttpsURLConnection
        try {
            // Redirects are not followed, so a 3xx status fails the 200 check below.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 5_000
            connection.readTimeout = 6_000
            connection.useCaches = false
            connection.setRequestProperty("User-Agent", "LanteLin/1.0 (Android; RedCubana.com)")
            connection.setRequestProperty(
                "Accept",
                if (image) "image/webp,image/jpeg,image/png"
                else if (url == RedCubanaFeed.API) "application/json"
                else "application/rss+xml,application/xml,text/xml",
            )
            require(connection.responseCode == HttpURLConnection.HTTP_OK)
            // A missing length reads as -1 and passes here, which leaves the limit to the maxBytes
            // given to readLimited.
            require(connection.contentLengthLong <= maxBytes)
            // Parameters are stripped, so "application/json; charset=UTF-8" compares as
            // application/json.
            val type = connection.contentType.orEmpty().substringBefore(';')
                .lowercase(Locale.ROOT).trim()
            require(
                if (image) type in setOf("image/jpeg", "image/png", "image/webp")
                else if (url == RedCubanaFeed.API) type == "application/json"
                else type in setOf("application/rss+xml", "application/xml", "text/xml"),
            )
            return connection.inputStream.use { input ->
                RedCubanaFeed.readLimited(input, maxBytes) {
                    context.ensureActive()
                    // Fails once 15 seconds have passed since started, a span that includes
                    // connecting and waiting for headers.
                    check(System.nanoTime() - started < 15_000_000_000L)
                }
            }
        } finally {
            // Runs on both success and exception, so the connection is released either way.
            connection.disconnect()
        }
    }
}
