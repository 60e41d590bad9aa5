/*
 * Opens the History topic from the progress screen and checks that its study list reports the
 * topic's question count.
 */
package com.lantelin.study.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.startHome
import com.lantelin.study.tap
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProgressTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun aTopicCardOpensTheStudyListOfThatTopic() {
        compose.startHome()
        compose.tap("Progress")
        compose.tap("History")
        // The 2025 bank holds 46 history questions (73 to 118).
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("46 questions · Tap one to study"))
    }
}
