/*
 * Converts Question to and from platform JSONObject values, and lists of questions to and from a
 * JSON array string. encode writes every field under its property name. decode reads the fields
 * back, with required keys read by getX calls and optional ones read by optString with fallbacks.
 * encodeList and decodeList apply these to each element, so a list survives a round trip only
 * while the key names in encode and decode stay matched.
 */
package com.lantelin.study.data

import com.lantelin.study.core.Question
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serialization for [Question] to/from the platform [JSONObject].
 */
object QuestionJson {

    fun encode(q: Question): JSONObject = JSONObject().apply {
        put("id", q.id)
        put("bankVersion", q.bankVersion)
        put("officialNumber", q.officialNumber)
        put("topicId", q.topicId)
        put("questionEn", q.questionEn)
        put("questionEs", q.questionEs)
        put("answersEn", JSONArray(q.answersEn))
        put("answersEs", JSONArray(q.answersEs))
        put("requiredAnswerCount", q.requiredAnswerCount)
        put("special6520", q.special6520)
        // Writing JSONObject.NULL keeps the key present with an explicit null. decode's isNull
        // check is true both for that value and for a missing key.
        put("dynamicAnswerKey", if (q.dynamicAnswerKey == null) JSONObject.NULL else q.dynamicAnswerKey)
        put("explanationEn", q.explanationEn)
        put("explanationEs", q.explanationEs)
        put("translationStatus", q.translationStatus)
        put("sourceUrl", q.sourceUrl)
        put("sourceTitle", q.sourceTitle)
        put("reviewedAt", q.reviewedAt)
        put("contentRevision", q.contentRevision)
        put("publicationState", q.publicationState)
        put("answerGuidanceEn", q.answerGuidanceEn)
        put("answerGuidanceEs", q.answerGuidanceEs)
    }

    /**
     * getString, getInt and getBoolean throw JSONException for a missing key. optString returns ""
     * or the given fallback instead. A blank dynamicAnswerKey is also decoded as null, so "" does
     * not survive a round trip as "".
     */
    fun decode(o: JSONObject): Question = Question(
        id = o.getString("id"),
        bankVersion = o.getString("bankVersion"),
        officialNumber = o.getInt("officialNumber"),
        topicId = o.getString("topicId"),
        questionEn = o.getString("questionEn"),
        questionEs = o.getString("questionEs"),
        answersEn = o.getJSONArray("answersEn").toStringList(),
        answersEs = o.getJSONArray("answersEs").toStringList(),
        requiredAnswerCount = o.getInt("requiredAnswerCount"),
        special6520 = o.getBoolean("special6520"),
        dynamicAnswerKey = if (o.isNull("dynamicAnswerKey")) null else o.optString("dynamicAnswerKey").takeIf { it.isNotBlank() },
        explanationEn = o.optString("explanationEn"),
        explanationEs = o.optString("explanationEs"),
        translationStatus = o.optString("translationStatus", "own-study-translation-pending-human-review"),
        sourceUrl = o.getString("sourceUrl"),
        sourceTitle = o.optString("sourceTitle", "USCIS"),
        reviewedAt = o.getString("reviewedAt"),
        contentRevision = o.getString("contentRevision"),
        publicationState = o.optString("publicationState", "reviewed"),
        answerGuidanceEn = o.optString("answerGuidanceEn"),
        answerGuidanceEs = o.optString("answerGuidanceEs"),
    )

    /**
     * Elements are appended in list order, and decodeList reads them back by index, so the order
     * is kept.
     */
    fun encodeList(questions: List<Question>): String {
        val arr = JSONArray()
        questions.forEach { arr.put(encode(it)) }
        return arr.toString()
    }

    fun decodeList(json: String): List<Question> {
        val arr = JSONArray(json)
        // A single element that is not an object, or that lacks a required key, makes the whole
        // list fail with JSONException.
        return (0 until arr.length()).map { decode(arr.getJSONObject(it)) }
    }
}

/**
 * Reads the elements by index from 0 to length() - 1, so the answer order matches the order that
 * encode wrote from the list.
 */
private fun JSONArray.toStringList(): List<String> = (0 until length()).map { getString(it) }
