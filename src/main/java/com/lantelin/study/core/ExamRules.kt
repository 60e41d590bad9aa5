/*
 * Holds the exam catalog and the rules built on it. It picks a question bank from a filing date,
 * looks up the matching rule, scores a list of attempts against that rule and draws a shuffled
 * mock exam from candidate questions. Callers look up a rule first and pass it to evaluate and
 * selectMock.
 */
package com.lantelin.study.core

import java.time.LocalDate
import kotlin.random.Random

object ExamRules {
    val transitionDate: LocalDate = LocalDate.of(2025, 10, 20)

    val catalog: List<ExamRule> = listOf(
        ExamRule(
            bankVersion = "2008",
            special6520 = false,
            maximumQuestions = 10,
            requiredCorrect = 6
        ),
        ExamRule(
            bankVersion = "2025",
            special6520 = false,
            maximumQuestions = 20,
            requiredCorrect = 12
        ),
        ExamRule(
            bankVersion = "2008",
            special6520 = true,
            maximumQuestions = 10,
            requiredCorrect = 6
        ),
        ExamRule(
            bankVersion = "2025",
            special6520 = true,
            maximumQuestions = 10,
            requiredCorrect = 6
        ),
    )

    /**
     * Dates strictly before transitionDate get the 2008 bank; the transition day itself and
     * anything later get 2025.
     */
    fun recommendBank(filingDate: LocalDate): String =
        if (filingDate < transitionDate) "2008" else "2025"

    /**
     * Matches on both bank and special6520, so an unknown bank string throws.
     */
    fun rule(bank: String, special6520: Boolean = false): ExamRule =
        catalog.firstOrNull { it.bankVersion == bank && it.special6520 == special6520 }
            ?: throw IllegalArgumentException("Unsupported exam bank")

    fun evaluate(rule: ExamRule, attempts: List<Attempt>): Outcome {
        // Any unassessed attempt blocks grading: the run is INCOMPLETE once the question limit is
        // reached and IN_PROGRESS before that.
        if (attempts.any { !it.assessed }) {
            return if (attempts.size >= rule.maximumQuestions) Outcome.INCOMPLETE else Outcome.IN_PROGRESS
        }
        val correct = attempts.count { it.independentlyCorrect }
        // Passing is checked before misses, so 12 independently correct attempts pass the regular
        // 2025 rule however many REVIEW grades there are.
        if (correct >= rule.requiredCorrect) return Outcome.PASSED
        val incorrect = attempts.count { it.grade == Grade.REVIEW }
        // Only REVIEW grades count as misses; hitting maximumIncorrect or the question limit
        // without passing yields NEEDS_REVIEW.
        return if (incorrect >= rule.maximumIncorrect || attempts.size >= rule.maximumQuestions) {
            Outcome.NEEDS_REVIEW
        } else {
            Outcome.IN_PROGRESS
        }
    }

    fun selectMock(candidates: List<Question>, rule: ExamRule, random: Random = Random.Default): List<Question> {
        val eligible = candidates.filter {
            it.bankVersion == rule.bankVersion &&
                (!rule.special6520 || it.special6520) &&
                !it.requiresVerification
        }
        // Repeated ids among eligible questions fail here, so the shuffled take cannot repeat an
        // id.
        require(eligible.map { it.id }.distinct().size == eligible.size) { "Duplicate content identity" }
        require(eligible.size >= rule.maximumQuestions) { "Insufficient content for an oral simulation" }
        return eligible.shuffled(random).take(rule.maximumQuestions)
    }
}
