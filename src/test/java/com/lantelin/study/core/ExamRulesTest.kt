/*
 * Checks how ExamRules turns counts of graded attempts into an outcome under each bank's rule, and
 * which bank a filing date recommends.
 */
package com.lantelin.study.core

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

/** The pass rules that practice results and the mock test rest on. */
class ExamRulesTest {
    /**
     * Builds one attempt per grade, numbered from zero, all sharing the same assisted flag.
     */
    private fun attempts(vararg grades: Grade, assisted: Boolean = false) = grades.mapIndexed { i, grade ->
        Attempt("a$i", "s", "q$i", i, grade, assisted, false, "r", 0L)
    }

    @Test fun outcomesFollowTheCountsOfEachBank() {
        val rule2008 = ExamRules.rule("2008")
        // Under the 2008 rule six correct answers pass and five stay in progress, while five
        // correct with five to review end as needing review.
        assertEquals(Outcome.PASSED, ExamRules.evaluate(rule2008, attempts(*Array(6) { Grade.CORRECT })))
        assertEquals(Outcome.IN_PROGRESS, ExamRules.evaluate(rule2008, attempts(*Array(5) { Grade.CORRECT })))
        assertEquals(Outcome.NEEDS_REVIEW, ExamRules.evaluate(rule2008, attempts(*Array(5) { Grade.CORRECT }, *Array(5) { Grade.REVIEW })))
        // An assisted answer is not graded, so the run cannot pass or fail on it.
        assertEquals(Outcome.INCOMPLETE, ExamRules.evaluate(rule2008, attempts(*Array(10) { Grade.CORRECT }, assisted = true)))
        // Eleven correct answers are not yet enough under the default 2025 rule, while six pass
        // under the rule built with true.
        assertEquals(Outcome.IN_PROGRESS, ExamRules.evaluate(ExamRules.rule("2025"), attempts(*Array(11) { Grade.CORRECT })))
        assertEquals(Outcome.PASSED, ExamRules.evaluate(ExamRules.rule("2025", true), attempts(*Array(6) { Grade.CORRECT })))
    }

    @Test fun theBankFollowsTheFilingDate() {
        // The two dates are consecutive days, so the switch to the 2025 bank falls exactly on the
        // later one.
        assertEquals("2008", ExamRules.recommendBank(LocalDate.of(2025, 10, 19)))
        assertEquals("2025", ExamRules.recommendBank(LocalDate.of(2025, 10, 20)))
    }
}
