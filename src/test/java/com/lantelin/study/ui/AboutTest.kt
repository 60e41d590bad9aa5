/*
 * Goes from home through Settings to the credits page and checks that the licence text appears. It
 * then checks that the creator line opens a site through an ACTION_VIEW intent, which Robolectric
 * captures instead of starting a browser.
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
import com.lantelin.study.waitText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AboutTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun aboutShowsTheLicenceAndItsLinkOpensABrowser() {
        compose.startHome()
        // Settings is found by its content description rather than by visible text.
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.tap("Sources, privacy and help")
        compose.tap("Credits and licenses")
        // substring = true because the licence name sits inside a longer text.
        compose.waitText("Apache License", substring = true)
        compose.tap("Created by NewsPortal.example")
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://newsportal.example/", intent.dataString)
    }
}
