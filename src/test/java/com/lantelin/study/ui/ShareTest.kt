/*
 * Taps Share APK in settings and checks that the app starts a chooser. The chooser must wrap an
 * ACTION_SEND intent typed as an Android package archive.
 */
package com.lantelin.study.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.startHome
import com.lantelin.study.tap
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ShareTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun shareApkOffersTheInstalledApkInAChooser() {
        compose.startHome()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.tap("Share APK")
        // The chooser is not started at once, so the test polls until Robolectric has recorded a
        // started activity before taking it.
        compose.waitUntil(10_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The class-typed getParcelableExtra needs API 33, so the older form is used and its
        // deprecation warning is silenced.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/vnd.android.package-archive", send.type)
    }
}
