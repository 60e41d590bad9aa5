/*
 * Checks a first start from onboarding with the 2008 bank chosen through to the study list, and
 * scrolls to a question to show that the list holds that bank.
 */
package com.lantelin.study

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun firstStartShowsOnboardingThenHomeListsTheChosenBank() {
        compose.startHome("2008")
        compose.tap("Study")
        compose.waitText("Filter by topic")
        // performScrollToNode fails when no item matches, so this scroll is the test's assertion.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Who was the first President?"))
    }
}
