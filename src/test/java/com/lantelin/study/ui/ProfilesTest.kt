/*
 * Creates a profile named Ana through the profiles screen and switches to it. The switch is
 * checked in the view model's stored state rather than on screen.
 */
package com.lantelin.study.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.StudyViewModel
import com.lantelin.study.startHome
import com.lantelin.study.tap
import com.lantelin.study.waitText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfilesTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun aNewProfileIsCreatedAndTakenIntoUse() {
        compose.startHome()
        compose.onNodeWithContentDescription("Profiles").performClick()
        compose.tap("Add profile")
        // The text field is found by its set-text action; onNode fails if more than one such field
        // matches.
        compose.onNode(hasSetTextAction()).performTextInput("Ana")
        compose.tap("Create profile")
        compose.tap("Use profile: Ana")
        // ViewModelProvider on the activity returns the same StudyViewModel the activity holds, so
        // its store reflects the taps.
        val store = ViewModelProvider(compose.activity)[StudyViewModel::class.java].store
        // The store may update after the tap, so the check polls for up to ten seconds.
        compose.waitUntil(10_000) { store.state.value.activeProfile.alias == "Ana" }
    }
}
