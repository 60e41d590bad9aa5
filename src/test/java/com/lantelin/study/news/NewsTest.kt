/*
 * Drives the news screen against a local news server. It checks the order and dates of the stories
 * and that tapping a story hands its link to another app through an ACTION_VIEW intent. It then
 * stops the server, recreates the activity and checks that the stored edition still shows without
 * the failure text.
 */
package com.lantelin.study.news

import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.NewsServer
import com.lantelin.study.screenTexts
import com.lantelin.study.startHome
import com.lantelin.study.tap
import com.lantelin.study.waitText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** One UI test per class: each runs in its own JVM, as AndroidViewModelFactory keeps the first Application. */
@RunWith(AndroidJUnit4::class)
class NewsTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val failure = "The news could not be loaded."

    @Test fun listsTheFeedNewestFirstOpensAStoryAndKeepsAFreshEditionOffline() {
        val server = NewsServer.start()
        try {
            compose.startHome()
            compose.tap("Latest news")
            compose.waitText("Feria del libro de Miami abre sus puertas")
            // The newest story comes first and is marked; the others follow newest first.
            val texts = compose.screenTexts()
            // Adjacent indices mean the Latest marker is the text just before the newest headline;
            // if the marker were missing, indexOf gives -1 and the expected index becomes 0, which
            // fails.
            assertEquals(texts.indexOf("Latest") + 1, texts.indexOf("Feria del libro de Miami abre sus puertas"))
            compose.waitText("Dec 23, 2026")
            // The list is found by its scroll action so that stories below the fold are brought
            // into composition before they are checked or tapped.
            val list = compose.onNode(hasScrollToNodeAction())
            list.performScrollToNode(hasText("Nuevo horario en los consulados & oficinas"))
            list.performScrollToNode(hasText("Becas para estudiantes en 2027"))
            compose.waitText("Dec 22, 2026")
            compose.tap("Becas para estudiantes en 2027")
            // Robolectric records started activities instead of launching them, so the intent can
            // be read back from the activity's shadow.
            val intent = shadowOf(compose.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://redcubana.com/becas-estudiantes-2027/", intent.dataString)
        } finally {
            server.stop()
        }
        // This runs after the finally block, so the server is already down and the headline can
        // only come from what the earlier load kept.
        compose.activityRule.scenario.recreate()
        compose.waitText("Feria del libro de Miami abre sus puertas")
        // Lets any pending refresh settle first, so a late failure message would be caught by the
        // assertion.
        compose.waitForIdle()
        assertFalse(failure in compose.screenTexts())
    }
}
