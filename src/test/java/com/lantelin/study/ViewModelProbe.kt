package com.lantelin.study

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** Every text on screen, in order, for failure messages and the start example. */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

fun ComposeTestRule.waitText(text: String, substring: Boolean = false, matcher: SemanticsMatcher = hasText(text, substring)) {
    try {
        waitUntil(20_000) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (error: Throwable) {
        throw AssertionError("\"$text\" not shown; the screen shows: " + screenTexts().joinToString(" | "), error)
    }
}

fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    val matcher = hasText(text, substring) and isEnabled()
    waitForIdle()
    // A lazy list composes only what fits, so an item further down is scrolled to first.
    if (onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
        runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring)) }
    }
    // A node that recomposes between finding and clicking is looked up again.
    repeat(3) { attempt ->
        waitText(text, substring, matcher)
        try {
            onAllNodes(matcher).onFirst().apply { runCatching { performScrollTo() } }.performClick()
            waitForIdle()
            return
        } catch (error: AssertionError) {
            if (attempt == 2) throw error
        }
    }
}

/** Onboarding as a new user goes through it, ending on home. */
fun ComposeTestRule.startHome(bank: String = "2025") {
    tap("Get started")
    tap("$bank · ", substring = true)
    tap("Start studying")
    waitText("What would you like to practice?")
}
