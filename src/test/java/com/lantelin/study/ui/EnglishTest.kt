/*
 * Runs an English reading lesson by self-grading each of its five exercises. It then checks that
 * the module list counts those five toward the read-aloud total of 24.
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
class EnglishTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun aReadingLessonRecordsFiveExercises() {
        compose.startHome()
        compose.tap("English")
        compose.tap("Reading")
        // Each pass reveals the comparison and then rates it, which advances; after the fifth the
        // lesson ends.
        repeat(5) {
            compose.tap("I read it · Compare")
            compose.tap("I did well · Next")
        }
        compose.waitText("Lesson complete")
        compose.tap("See English modules")
        compose.waitText("Read aloud · 5/24 practiced")
    }
}
