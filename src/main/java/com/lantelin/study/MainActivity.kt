/*
 * Hosts the Compose screen for CitizenApp, handing it the shared view model and a LocalAudio built
 * in onCreate. The activity's lifecycle callbacks stop, refresh and close that audio.
 */
package com.lantelin.study

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.lantelin.study.audio.LocalAudio

class MainActivity : ComponentActivity() {
    private lateinit var audio: LocalAudio
    /**
     * Created through viewModels(), so it outlives configuration changes, while the audio is
     * rebuilt on each onCreate.
     */
    private val model: StudyViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        audio = LocalAudio(this)
        setContent { CitizenApp(model, audio) }
    }

    override fun onStop() {
        // Stops playback whenever the activity leaves the screen.
        audio.stop()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the voices only once onCreate has assigned the lateinit field.
        if (::audio.isInitialized) audio.refreshVoices()
    }

    override fun onDestroy() {
        audio.close()
        super.onDestroy()
    }
}
