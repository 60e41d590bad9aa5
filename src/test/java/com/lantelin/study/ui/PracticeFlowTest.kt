/*
 * Plays a ten-question practice with the first answer marked for review and the other nine marked
 * correct. It then checks the result counts and that repeating offers only the one missed
 * question.
 */
package com.lantelin.study.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.screenTexts
import com.lantelin.study.startHome
import com.lantelin.study.tap
import com.lantelin.study.waitText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PracticeFlowTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun practiceGradesEachQuestionShowsTheResultAndRepeatsTheMissedOne() {
        compose.startHome()
        compose.tap("Start practice")
        // Index 0 is the single miss and the other nine are correct, which is why the result
        // screen must show 9 correct and 1 to correct.
        repeat(10) { index ->
            compose.tap("I answered · Compare")
            if (index == 0) {
                compose.tap("I need to review")
            } else {
                compose.waitText("My answer was correct")
                // Questions that ask for several answers are graded once the count is confirmed.
                if (compose.onAllNodes(hasText("distinct answers", substring = true)).fetchSemanticsNodes().isNotEmpty()) {
                    compose.tap("distinct answers", substring = true)
                }
                compose.tap("My answer was correct")
            }
        }
        compose.waitText("Practice complete")
        val texts = compose.screenTexts()
        // Each score is read as the text right after its label, so these checks depend on the
        // label and its number being neighbours in screen order.
        assertEquals("9", texts[texts.indexOf("Correct without help") + 1])
        assertEquals("1", texts[texts.indexOf("Answers to correct") + 1])
        // The repeat offer counts only missed questions, so one miss gives a one-question session.
        compose.tap("Repeat 1 question")
        compose.waitText("1 of 1", substring = true)
        compose.waitText("I answered · Compare")
    }
}
