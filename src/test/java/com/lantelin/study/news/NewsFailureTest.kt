/*
 * Checks that opening the news with nothing cached and no reachable feed shows the failure text.
 * It then checks that Try again reaches the feed once a local news server is running.
 */
package com.lantelin.study.news

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.NewsServer
import com.lantelin.study.startHome
import com.lantelin.study.tap
import com.lantelin.study.waitText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NewsFailureTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Matched as a whole string by the waits below, so it must equal the app's failure text
     * exactly.
     */
    private val failure = "The news could not be loaded."

    @Test fun anEmptyCacheWithNoServerShowsTheFailureAndTryAgainReachesTheServerOnceStarted() {
        // Started and stopped, so the feed's host points at this machine with nothing listening.
        NewsServer.start().stop()
        compose.startHome()
        compose.tap("Latest news")
        compose.waitText(failure)
        // The server starts only after the failure is shown, so the first load cannot succeed; the
        // finally block stops it even if the wait times out.
        val server = NewsServer.start()
        try {
            compose.tap("Try again")
            compose.waitText("Feria del libro de Miami abre sus puertas")
        } finally {
            server.stop()
        }
    }
}
