/*
 * Goes through onboarding with the 65/20 option turned on and starts a practice. It then checks in
 * the view model that the session is marked 65/20 and holds only questions with that mark.
 */
package com.lantelin.study.ui

import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.StudyViewModel
import com.lantelin.study.tap
import com.lantelin.study.waitText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class Special6520Test {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun withThe6520OptionPracticeAsksOnlyItsQuestions() {
        // There is no startHome here: the test begins on onboarding so the option can be chosen
        // there.
        compose.tap("Get started")
        compose.tap("2025 · ", substring = true)
        compose.tap("Special consideration 65/20")
        compose.tap("Use the 20 questions for 65/20")
        compose.waitText("65/20 consideration · On")
        compose.tap("Start studying")
        compose.tap("Start practice")
        compose.waitText("I answered · Compare")
        // The wait above means a practice is showing, so activeSession is expected to be set.
        val session = ViewModelProvider(compose.activity)[StudyViewModel::class.java].store.state.value.activeSession!!
        assertTrue(session.special6520 && session.questions.all { it.special6520 })
    }
}
