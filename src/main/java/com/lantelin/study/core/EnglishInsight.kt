/*
 * Holds practice counts for one LearningKind and works out how many remain unpractised.
 */
package com.lantelin.study.core

data class EnglishInsight(
  val kind: LearningKind,
  val total: Int,
  val practiced: Int,
  val independentAtLeastOnce: Int,
  val reinforce: Int
) {
  val pending: Int get() = total - practiced
}
