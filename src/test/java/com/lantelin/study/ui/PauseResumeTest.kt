/*
 * Grades the first practice question, pauses, and checks that home offers to continue at question
 * 2 of 10 and that continuing reopens the session there.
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
class PauseResumeTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun aPausedPracticeContinuesAtTheNextQuestion() {
        compose.startHome()
        compose.tap("Start practice")
        compose.tap("I answered · Compare")
        compose.tap("I need to review")
        // Waits for the answer button to return before pausing, so the first grade has been taken.
        compose.waitText("I answered · Compare")
        compose.tap("Pause and leave")
        compose.waitText("Question 2 of 10")
        compose.tap("Continue")
        compose.waitText("2 of 10", substring = true)
        compose.waitText("I answered · Compare")
    }
}
