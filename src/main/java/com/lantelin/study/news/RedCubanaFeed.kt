/*
 * Turns redcubana.com news data from three sources (the WordPress posts API JSON, a cached JSON
 * edition and the RSS feed) into at most MAX_STORIES NewsStory items, sorted newest first. Every
 * story link and photo URL must pass safeUrl through article or image, and every title from the
 * API or RSS goes through plainTitle. The rows method serves both the API and cache layouts,
 * switching on its cached flag, while fromRss feeds text to a SAX handler whose per-item state is
 * reset at each item start. readLimited reads a stream into bytes and throws once a byte cap is
 * passed.
 */
package com.lantelin.study.news

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.StringReader
import java.net.URI
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import javax.xml.parsers.SAXParserFactory
import org.json.JSONArray
import org.json.JSONObject
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

/**
 * Pure parsing and safety rules for redcubana.com headlines.
 */
internal object RedCubanaFeed {
    const val LATEST = "https://redcubana.com/noticias/"
    const val API =
        "https://redcubana.com/wp-json/wp/v2/posts" +
            "?per_page=8&_embed=wp:featuredmedia&_fields=date,link,title,_links,_embedded"
    const val RSS = "https://redcubana.com/feed/"
    /**
     * 512 * 1024 = 524,288 bytes; PHOTO_LIMIT works out to 1,048,576.
     */
    const val FEED_LIMIT = 512 * 1_024
    const val PHOTO_LIMIT = 1_024 * 1_024
    const val MAX_STORIES = 8

    /**
     * Only these names are decoded by plainTitle, and any other named entity stays literal; nbsp
     * becomes an ordinary space.
     */
    private val entities =
        mapOf(
            "quot" to "\"",
            "apos" to "'",
            "amp" to "&",
            "gt" to ">",
            "lt" to "<",
            "nbsp" to " ",
            "hellip" to "…",
            "ndash" to "–",
            "mdash" to "—",
            "lsquo" to "‘",
            "rsquo" to "’",
            "ldquo" to "“",
            "rdquo" to "”",
            "laquo" to "«",
            "raquo" to "»",
        )
    /**
     * Group 1 is the text between '&' and ';': hex up to six digits, decimal up to seven, or a
     * name of 2 to 8 letters, so "&#8217;" yields "#8217".
     */
    private val entityPattern = Regex("&(#(?:[xX][0-9a-fA-F]{1,6}|[0-9]{1,7})|[A-Za-z]{2,8});")

    /**
     * Rejects the home page, any /wp- path such as wp-json or wp-content, and the feed, then
     * returns the URI in ASCII form.
     */
    fun article(value: String?): String? = safeUrl(value)?.takeIf {
        it.path != "/" && !it.path.startsWith("/wp-") && !it.path.startsWith("/feed/")
    }?.toASCIIString()

    /**
     * The extension is the text after the last '.', compared case-insensitively, so ".JPG" passes;
     * a path with no dot compares the whole path and fails.
     */
    fun image(value: String?): String? = safeUrl(value)?.takeIf {
        it.path.startsWith("/wp-content/uploads/") &&
            it.path.substringAfterLast('.').lowercase(Locale.ROOT) in setOf("webp", "jpg", "jpeg", "png")
    }?.toASCIIString()

    /**
     * The length check runs before parsing, and any URI syntax error becomes null rather than an
     * exception.
     */
    private fun safeUrl(value: String?): URI? {
        if (value == null || value.length !in 1..2_048) return null
        val uri = runCatching { URI(value) }.getOrNull() ?: return null
        // rawAuthority must match exactly, so a port, user info or the www host fails. The decoded
        // path is checked, so encoded dot segments like "%2e%2e" are caught too.
        if (
            !uri.scheme.equals("https", true) ||
            !uri.rawAuthority.equals("redcubana.com", true) ||
            uri.rawFragment != null ||
            uri.rawPath.isNullOrEmpty() ||
            uri.path.startsWith("//") ||
            uri.path.any { it.isISOControl() || it == '\\' } ||
            uri.path.split('/').any { it == ".." || it == "." }
        ) return null
        return uri
    }

    /**
     * A tag must start with a letter and close within 300 characters, so text like "a < b" stays
     * as it is.
     */
    private val htmlTags = Regex("</?[a-zA-Z][^>]{0,300}>")
    private val whitespace = Regex("[\\s\\p{Z}\\p{Cc}]+")
    /**
     * Matches the bidirectional embedding, override and isolate control characters, which are
     * deleted outright.
     */
    private val formatting = Regex("[\\u202A-\\u202E\\u2066-\\u2069]")

    /** Removes only whole HTML tags and decodes only known/numeric entities; malformed input stays literal. */
    internal fun plainTitle(raw: String): String {
        // Input is cut to 2,048 characters before tags are removed, and the result is cut to 350
        // at the end.
        val withoutTags = htmlTags.replace(raw.take(2_048), "")
        val decoded =
            entityPattern.replace(withoutTags) { match ->
                val token = match.groupValues[1]
                // Decoding is a single pass, so "&amp;lt;" becomes "&lt;", not "<".
                entities[token]?.let { return@replace it }
                val code =
                    when {
                        // "#x2014" parses as 0x2014 and becomes an em dash.
                        token.startsWith("#x", true) -> token.drop(2).toIntOrNull(16)
                        token.startsWith('#') -> token.drop(1).toIntOrNull()
                        else -> null
                    }
                when {
                    // A value over 0x10FFFF, such as "#9999999", is left as the literal entity.
                    code == null || !Character.isValidCodePoint(code) -> match.value
                    // Lone surrogate code points are kept as literal text.
                    code in 0xD800..0xDFFF -> match.value
                    else -> String(Character.toChars(code))
                }
            }
        return whitespace.replace(formatting.replace(decoded, ""), " ").trim().take(350)
    }

    /**
     * Scans at most 32 entries and stops at 8 stories. Entries that are not objects or have a bad
     * link, a repeated link, an unparsable date or a blank title are skipped. Cached rows hold a
     * plain title and a "photo" URL; API rows hold HTML in title.rendered and photo sizes under
     * _embedded.
     */
    private fun rows(array: JSONArray, cached: Boolean): List<NewsStory> {
        val stories = mutableListOf<NewsStory>()
        for (i in 0 until minOf(array.length(), MAX_STORIES * 4)) {
            val item = array.optJSONObject(i) ?: continue
            val link = article(item.opt("link") as? String) ?: continue
            if (stories.any { it.link == link }) continue
            // Only the leading yyyy-MM-dd part is parsed, so the time of day is dropped.
            val date = runCatching { LocalDate.parse(item.getString("date").take(10)) }.getOrNull() ?: continue
            val rawTitle =
                if (cached) item.opt("title") as? String else item.optJSONObject("title")?.opt("rendered") as? String
            val title = if (cached) (rawTitle ?: "").trim().take(350) else plainTitle(rawTitle ?: "")
            if (title.isBlank()) continue
            val media = item.optJSONObject("_embedded")?.optJSONArray("wp:featuredmedia")?.optJSONObject(0)
            val sizes = media?.optJSONObject("media_details")?.optJSONObject("sizes")
            // The first accepted story tries larger renditions first; later ones start at
            // "medium".
            val order = if (stories.isEmpty()) listOf("medium_large", "rc-card", "large", "medium") else listOf("medium", "medium_large", "rc-card", "thumbnail")
            val photo =
                if (cached) {
                    image(item.opt("photo") as? String)
                } else {
                    // Falls back to the full-size source_url when no listed size passes image.
                    order.firstNotNullOfOrNull { image(sizes?.optJSONObject(it)?.opt("source_url") as? String) }
                        ?: image(media?.opt("source_url") as? String)
                }
            stories += NewsStory(title, link, date, photo)
            if (stories.size == MAX_STORIES) break
        }
        // The kept stories are the first valid ones in array order, then sorted; the sort is
        // stable, so stories with the same date keep their array order.
        return stories.sortedByDescending { it.date }
    }

    fun fromApi(text: String): List<NewsStory> = rows(JSONArray(text), false)

    fun fromCache(text: String): NewsEdition {
        val json = JSONObject(text)
        val stories = rows(json.getJSONArray("stories"), true)
        val updated = json.getLong("updated")
        // Throws IllegalArgumentException when no usable story remains or updated is not positive.
        require(stories.isNotEmpty() && updated > 0L)
        return NewsEdition(updated, stories)
    }

    /** Parses WordPress RSS, rejecting any DTD. Photos are reused from [previous] stories with the same link. */
    fun fromRss(text: String, previous: List<NewsStory> = emptyList()): List<NewsStory> {
        // The text is screened before parsing, and resolveEntity below also throws on any external
        // entity lookup.
        require(!text.contains("<!DOCTYPE", true) && !text.contains("<!ENTITY", true))
        val stories = mutableListOf<NewsStory>()
        SAXParserFactory.newInstance().newSAXParser().parse(
            InputSource(StringReader(text)),
            object : DefaultHandler() {
                // Set only inside item, so channel-level title and link are never collected.
                var inItem = false
                var field: String? = null
                val values = mutableMapOf<String, StringBuilder>()

                override fun startElement(uri: String?, localName: String?, qName: String, attributes: Attributes?) {
                    if (qName == "item") {
                        inItem = true
                        values.clear()
                    }
                    if (inItem && qName in setOf("title", "link", "pubDate")) {
                        field = qName
                        values[qName] = StringBuilder()
                    }
                }

                override fun characters(ch: CharArray, start: Int, length: Int) {
                    val current = field ?: return
                    val part = values[current] ?: return
                    // characters may arrive in several chunks per element, so they are appended,
                    // with each field capped at 2,048 characters.
                    if (part.length < 2_048) part.append(ch, start, minOf(length, 2_048 - part.length))
                }

                override fun endElement(uri: String?, localName: String?, qName: String) {
                    // Clearing field stops whitespace between elements from being appended to the
                    // last field.
                    if (field == qName) field = null
                    if (qName != "item" || !inItem) return
                    inItem = false
                    // After 8 stories, later items are ignored, but parsing still runs to the end.
                    if (stories.size >= MAX_STORIES) return
                    val link = article(values["link"]?.toString()?.trim()) ?: return
                    val title = plainTitle(values["title"]?.toString() ?: "").ifEmpty { return }
                    if (stories.any { it.link == link }) return
                    val date =
                        runCatching {
                            // A missing pubDate makes getValue throw inside runCatching, so the
                            // item is skipped. A 03:00 UTC timestamp lands on the previous
                            // calendar day in New York.
                            ZonedDateTime.parse(values.getValue("pubDate").toString().trim(), DateTimeFormatter.RFC_1123_DATE_TIME)
                                .withZoneSameInstant(ZoneId.of("America/New_York"))
                                .toLocalDate()
                        }.getOrNull() ?: return
                    // The photo is copied from a previous story with the same link.
                    stories += NewsStory(title, link, date, previous.firstOrNull { it.link == link }?.photo)
                }

                override fun resolveEntity(publicId: String?, systemId: String?): InputSource {
                    throw SAXException("External content is not allowed")
                }
            },
        )
        return stories.sortedByDescending { it.date }
    }

    /** Reads the whole stream, failing once it exceeds [maxBytes]; [checkActive] runs before every read. */
    fun readLimited(input: InputStream, maxBytes: Int, checkActive: () -> Unit = {}): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            checkActive()
            val read = input.read(buffer)
            if (read < 0) return output.toByteArray()
            // Reaching exactly maxBytes is allowed; one byte more throws IllegalArgumentException
            // before that chunk is written.
            require(output.size() + read <= maxBytes)
            output.write(buffer, 0, read)
        }
    }
}
