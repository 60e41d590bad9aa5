/*
 * Holds the pass thresholds for one bank version, with a default revision and source.
 */
package com.lantelin.study.core

data class ExamRule(
  val bankVersion: String,
  val special6520: Boolean,
  val maximumQuestions: Int,
  val requiredCorrect: Int,
  val revision: String = "2025-10-20",
  val sourceUrl: String = "https://www.govinfo.gov/content/pkg/FR-2025-09-18/html/2025-18050.htm"
) {
  /**
   * For example, 10 questions with 6 required gives 10 - 6 + 1 = 5.
   */
  val maximumIncorrect: Int get() = maximumQuestions - requiredCorrect + 1
}
