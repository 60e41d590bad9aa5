/*
 * Exercises settings end to end: choosing the dark theme, exporting a backup to a cache file and
 * restoring it. It then checks that a file which is not a backup is refused, and that deleting all
 * data returns to onboarding with the light theme. File pickers are answered through Robolectric
 * by feeding a file URI back to the activity. State is checked in the view model's store.
 */
package com.lantelin.study.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.StudyViewModel
import com.lantelin.study.startHome
import com.lantelin.study.tap
import com.lantelin.study.waitText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SettingsFlowTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up on each call, so every read sees the store's current state.
     */
    private fun model() = ViewModelProvider(compose.activity)[StudyViewModel::class.java]

    /**
     * Used after the restore to reach the backup screen again from Settings.
     */
    private fun backups() {
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.tap("Backups and data")
    }

    /** Answers the document picker that the app just opened with the given file. */
    private fun pick(file: File) {
        // The app must already have launched the picker, or there is no recorded request to
        // answer.
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Waits for a status dialog containing the text and dismisses it with OK so the next control
     * can be tapped.
     */
    private fun status(text: String) {
        compose.waitText(text, substring = true)
        compose.tap("OK")
    }

    @Test fun themeIsSavedBackupRoundTripsForeignFilesAreRefusedAndClearingLeadsToOnboarding() {
        compose.startHome()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.tap("Dark")
        compose.waitUntil(10_000) { model().store.state.value.preferences.theme == "dark" }
        compose.tap("Backups and data")
        val file = File(compose.activity.cacheDir, "backup.json")
        compose.tap("Export backup")
        pick(file)
        status("Backup saved")
        // Checks only that the export wrote a payload field, not the full backup contents.
        assertTrue(file.readText().contains("payload"))
        compose.tap("Restore a backup")
        pick(file)
        compose.waitText("Restore this backup?")
        compose.tap("Restore")
        status("Your progress and settings have been restored.")
        assertEquals("dark", model().store.state.value.preferences.theme)
        backups()
        compose.tap("Restore a backup")
        // An empty JSON object parses but carries no backup content, so the app must reject it.
        pick(File(compose.activity.cacheDir, "other.json").apply { writeText("{}") })
        status("not a valid backup")
        compose.tap("Delete all my data")
        compose.tap("Delete permanently")
        compose.waitText("Get started")
        // Deleting all data resets preferences, so the theme goes from dark back to light.
        assertEquals("light", model().store.state.value.preferences.theme)
    }
}
