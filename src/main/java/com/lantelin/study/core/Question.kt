/*
 * Holds one question's bilingual text, answers and source metadata. Each accessor below picks the
 * Spanish field only when the language is exactly "es", so "ES" or any other code gets English.
 */
package com.lantelin.study.core

data class Question(
    val id: String,
    val bankVersion: String,
    val officialNumber: Int,
    val topicId: String,
    val questionEn: String,
    val questionEs: String,
    val answersEn: List<String>,
    val answersEs: List<String>,
    val requiredAnswerCount: Int,
    val special6520: Boolean,
    val dynamicAnswerKey: String? = null,
    val explanationEn: String = "",
    val explanationEs: String = "",
    val translationStatus: String = "own-study-translation-pending-human-review",
    val sourceUrl: String,
    val sourceTitle: String = "USCIS",
    val reviewedAt: String,
    val contentRevision: String,
    val publicationState: String = "reviewed",
    val answerGuidanceEn: String = "",
    val answerGuidanceEs: String = "",
) {
    /**
     * True only when dynamicAnswerKey is non-null and has a non-whitespace character, so a key of
     * "  " counts as absent.
     */
    val requiresVerification get() = !dynamicAnswerKey.isNullOrBlank()
    fun question(language: String) = if (language == "es") questionEs else questionEn
    /**
     * Returns the stored list unchanged and never checks its size against requiredAnswerCount.
     */
    fun answers(language: String) = if (language == "es") answersEs else answersEn
    fun explanation(language: String) = if (language == "es") explanationEs else explanationEn
    fun answerGuidance(language: String) = if (language == "es") answerGuidanceEs else answerGuidanceEn
}
