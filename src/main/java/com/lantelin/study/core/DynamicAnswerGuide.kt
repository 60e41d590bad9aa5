/*
 * Holds bilingual text and a source link for an answer that changes over time. Each accessor
 * returns the Spanish field only for the exact code "es" and the English field for anything else.
 */
package com.lantelin.study.core

data class DynamicAnswerGuide(
  val titleEn: String,
  val titleEs: String,
  val detailEn: String,
  val detailEs: String,
  val sourceLabelEn: String,
  val sourceLabelEs: String,
  val sourceUrl: String,
  val requiresJurisdiction: Boolean
) {
  fun title(language: String) = if (language == "es") titleEs else titleEn
  fun detail(language: String) = if (language == "es") detailEs else detailEn
  fun sourceLabel(language: String) = if (language == "es") sourceLabelEs else sourceLabelEn
}
