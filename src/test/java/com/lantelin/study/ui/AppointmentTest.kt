/*
 * Checks the appointment checklist: tapping an item toggles it, the reviewed count follows each
 * change, and after going back the home screen shows the same count.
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
class AppointmentTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun checklistItemsAreCheckedUncheckedAndCountedOnHome() {
        compose.startHome()
        compose.tap("My appointment")
        compose.tap("Read the interview notice")
        compose.waitText("1 of 10 reviewed")
        // A second tap on the same item unchecks it, taking the count from 1 back to 0.
        compose.tap("Read the interview notice")
        compose.waitText("0 of 10 reviewed")
        compose.tap("Pack the appointment notice")
        compose.waitText("1 of 10 reviewed")
        // The dispatcher is called on the UI thread through runOnUiThread.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitText("1 of 10 reviewed")
        compose.waitText("What would you like to practice?")
    }
}
