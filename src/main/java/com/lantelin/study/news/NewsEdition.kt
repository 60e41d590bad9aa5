/*
 * Pairs a list of stories with an update timestamp, decides whether that edition is recent enough,
 * and serializes it to a JSON string.
 */
package com.lantelin.study.news

import org.json.JSONArray
import org.json.JSONObject

/** News stories together with the time they were last updated. */
data class NewsEdition(val updated: Long, val stories: List<NewsStory>) {
    /**
     * Fresh only when updated is positive, not in the future, and less than 900,000 ms old.
     */
    fun fresh(now: Long): Boolean = updated in 1..now && now - updated < 15 * 60_000L

    fun encode(): String =
        JSONObject().put("updated", updated).put(
            "stories",
            JSONArray().also { array ->
                stories.forEach { story ->
                    array.put(
                        JSONObject()
                            .put("title", story.title)
                            .put("link", story.link)
                            .put("date", story.date.toString())
                            .put("photo", story.photo),
                    )
                }
            },
        ).toString()
}
