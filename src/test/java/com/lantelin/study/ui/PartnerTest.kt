/*
 * Runs a partner practice in which every answer is graded as needing review. It then checks that
 * the summary is labelled as the partner's assessment and offers to repeat all five questions.
 */
package com.lantelin.study.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.startHome
import com.lantelin.study.tap
import com.lantelin.study.waitText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PartnerTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val summary = "This summary reflects your partner’s assessment."

    @Test fun aPartnerGradesEachQuestionAndTheSummaryIsTheirs() {
        compose.startHome()
        compose.tap("Practice")
        compose.tap("With a partner")
        compose.tap("Start with a partner")
        // Five questions unless another count is chosen.
        repeat(5) {
            compose.tap("They answered · Compare")
            compose.tap("Needs review")
        }
        compose.waitText(summary)
        // All five answers were marked for review, so the repeat offer covers 5.
        compose.waitText("Repeat 5 questions")
    }
}
