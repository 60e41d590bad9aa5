/*
 * Goes through the six-step short interview, answering and rating each step, then checks the
 * completion screen and the way back to home.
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
class InterviewTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun theShortInterviewRatesEachOfItsSixStepsAndEnds() {
        compose.startHome()
        compose.tap("Interview")
        compose.tap("Start · 6 steps")
        // The count must match the six steps on the start button; one fewer would leave the
        // completion text unseen and the wait would time out.
        repeat(6) {
            compose.tap("I responded · Review")
            compose.tap("I understood and responded")
        }
        compose.waitText("Interview completed")
        compose.tap("Back to Home")
        compose.waitText("What would you like to practice?")
    }
}
