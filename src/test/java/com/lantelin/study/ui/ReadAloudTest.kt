/*
 * Registers an installed voice with Robolectric's text-to-speech shadow, opens one question from
 * the study list and completes the engine's start-up by hand. It then checks that Listen speaks
 * the question text. The shadow records the last spoken text instead of producing sound, and all
 * the checks read it.
 */
package com.lantelin.study.ui

import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.lantelin.study.MainActivity
import com.lantelin.study.startHome
import com.lantelin.study.tap
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(AndroidJUnit4::class)
class ReadAloudTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun listenSpeaksTheQuestionWithAnInstalledVoice() {
        // Added before the app starts, so the voice is already present whenever the engine is
        // queried.
        ShadowTextToSpeech.addVoice(Voice("en-us-x-local", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, emptySet()))
        compose.startHome()
        compose.tap("Study")
        compose.onNode(hasSetTextAction()).performTextInput("form of government")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("What is the form of government of the United States?"))
        // This second tap on Study opens the matched question; the first opened the study list.
        compose.tap("Study")
        // The shadow stands in for the phone's engine, which reports that it is ready.
        compose.runOnUiThread { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS) }
        // Listen is tapped only after the preparing text is gone, once the engine counts as ready.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Preparing the local voice…")).fetchSemanticsNodes().isEmpty() }
        compose.tap("Listen")
        // A lambda, so each read fetches the latest engine instance rather than one captured
        // earlier.
        val engine = { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()) }
        compose.waitUntil(10_000) { engine().lastSpokenText != null }
        assertEquals("What is the form of government of the United States?", engine().lastSpokenText)
    }
}
