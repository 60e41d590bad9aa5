/*
 * Searches the study list for one question, opens it, reveals its answers and saves it to
 * favorites. It then goes back and checks that the Favorites filter narrows the list to that
 * single question.
 */
package com.lantelin.study.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.startHome
import com.lantelin.study.tap
import com.lantelin.study.waitText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StudyDetailTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun aQuestionShowsItsAnswersAndAFavouriteNarrowsTheList() {
        compose.startHome()
        compose.tap("Study")
        // Typing a search narrows the list so the target question can be scrolled to.
        compose.onNode(hasSetTextAction()).performTextInput("form of government")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("What is the form of government of the United States?"))
        compose.tap("Study")
        compose.waitText("What is the form of government of the United States?")
        compose.tap("Show answers")
        compose.waitText("Republic", substring = true)
        compose.tap("Save to favorites")
        // The label switching to Remove confirms that the save took effect.
        compose.waitText("Remove from favorites")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.tap("Favorites")
        // The singular count text shows exactly one question in favorites.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("1 question · Tap to study"))
    }
}
