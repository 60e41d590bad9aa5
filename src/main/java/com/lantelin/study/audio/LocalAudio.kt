/*
 * Speaks text in English or Spanish through Android text-to-speech, using only installed offline
 * voices, and publishes its state, usable languages and last requested language as StateFlows.
 * Construction starts the engine and registers a receiver that stops speech when audio becomes
 * noisy. Engine callbacks are posted to the main looper and carry a generation token, so callbacks
 * from a replaced or closed engine are dropped. After initialization, refreshVoices picks one
 * voice per language; speak stops any current speech, refreshes voices, sets voice and rate, takes
 * transient audio focus and records the utterance id, which finish clears when the matching
 * callback arrives. After close, speak and refreshVoices return at once.
 */
package com.lantelin.study.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class LocalAudio(private val context: Context) {
    /**
     * Engine callbacks and the focus listener are delivered through this handler, so they update
     * fields on the main looper.
     */
    private val main = Handler(Looper.getMainLooper())
    private val manager = context.getSystemService(AudioManager::class.java)!!
    /**
     * Shared by the engine and the focus request, so both present the speech as accessibility
     * audio.
     */
    private val attributes = AudioAttributes.Builder()
        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
        .build()
    /**
     * Any focus change other than a full regain, such as a loss or a duck request, stops speech.
     */
    private val focus = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(attributes)
        .setOnAudioFocusChangeListener({ change ->
            if (change != AudioManager.AUDIOFOCUS_GAIN) stop()
        }, main)
        .build()
    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY, so unplugging headphones stops speech.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            stop()
        }
    }

    private var engine: TextToSpeech? = null
    /**
     * True only after the current engine reported SUCCESS; speak and refreshVoices depend on it.
     */
    private var initialized = false
    /**
     * Incremented on each engine creation and on close; callbacks compare their captured token
     * with it.
     */
    private var generation = 0
    private var closed = false
    /**
     * Id of the utterance in flight, null when idle; finish only acts on a callback whose id
     * equals it.
     */
    private var utterance: String? = null
    /**
     * Holds at most two entries, keyed by "en" and "es".
     */
    private var selectedVoices: Map<String, Voice> = emptyMap()

    private val mutableStatus = MutableStateFlow(AudioStatus.STARTING)
    val status = mutableStatus.asStateFlow()
    private val mutableLanguages = MutableStateFlow<Set<String>>(emptySet())
    val availableLanguages = mutableLanguages.asStateFlow()
    private val mutableLanguage = MutableStateFlow<String?>(null)
    /**
     * Set by speak even when speaking fails, so idleStatus and finish can report a missing voice
     * for that language.
     */
    val requestedLanguage = mutableLanguage.asStateFlow()

    init {
        initializeEngine()
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // Android 13 and later take an export flag; a not-exported receiver still gets system
        // broadcasts like this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("DEPRECATION")
            context.registerReceiver(receiver, filter)
        }
    }

    private fun initializeEngine() {
        if (closed) return
        // Callbacks carry this token so that those of a replaced engine are ignored.
        val token = ++generation
        // Reset before the old engine shuts down, so nothing uses the old engine as ready in
        // between.
        initialized = false
        mutableStatus.value = AudioStatus.STARTING
        engine?.shutdown()
        engine = TextToSpeech(context.applicationContext) { initializationStatus ->
            main.post {
                // The init callback may run off the main thread; after posting, it also drops
                // itself if the engine was replaced or closed.
                if (closed || token != generation || engine == null) return@post
                val ready = initializationStatus == TextToSpeech.SUCCESS
                initialized = ready
                // A failed start leaves status MISSING_VOICE rather than STARTING, so a later
                // refreshVoices call builds a new engine.
                if (!ready) {
                    selectedVoices = emptyMap()
                    mutableLanguages.value = emptySet()
                    mutableStatus.value = AudioStatus.MISSING_VOICE
                    return@post
                }
                val instance = engine ?: return@post
                instance.setAudioAttributes(attributes)
                instance.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                    override fun onStart(id: String?) {
                        main.post {
                            // Only the current utterance can move status to SPEAKING.
                            if (!closed && token == generation && id == utterance && utterance != null) {
                                mutableStatus.value = AudioStatus.SPEAKING
                            }
                        }
                    }

                    override fun onDone(id: String?) {
                        main.post { finish(id, token, failed = false) }
                    }

                    @Deprecated("Android callback")
                    override fun onError(id: String?) {
                        main.post { finish(id, token, failed = true) }
                    }

                    override fun onError(id: String?, errorCode: Int) {
                        main.post {
                            // A voice that is not installed yet is removed from the selection, so
                            // finish reports MISSING_VOICE for the requested language instead of
                            // ERROR.
                            if (!closed && token == generation && id != null &&
                                errorCode == TextToSpeech.ERROR_NOT_INSTALLED_YET && id == utterance
                            ) {
                                val active = mutableLanguage.value
                                if (active != null) {
                                    selectedVoices = selectedVoices - active
                                }
                                mutableLanguages.value = selectedVoices.keys.toSet()
                            }
                            finish(id, token, failed = true)
                        }
                    }

                    // After stop() the utterance is already null, so this callback usually does
                    // nothing.
                    override fun onStop(id: String?, interrupted: Boolean) {
                        main.post { finish(id, token, failed = false) }
                    }
                })
                refreshVoices()
            }
        }
    }

    fun refreshVoices() {
        if (closed) return
        // Not ready: a failed start triggers a fresh engine; a start still in progress is left
        // alone.
        if (!initialized) {
            if (mutableStatus.value != AudioStatus.STARTING) initializeEngine()
            return
        }
        val instance = engine ?: return
        try {
            // The engine can return null here, which is treated as no voices.
            val voices = instance.voices ?: emptySet()
            val candidates = voices.map { voice ->
                VoiceCandidate(
                    name = voice.name,
                    language = voice.locale.language,
                    country = voice.locale.country,
                    quality = voice.quality,
                    requiresNetwork = voice.isNetworkConnectionRequired,
                    installed = voice.features?.contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED) != true,
                )
            }
            // For example, if only an offline Spanish voice qualifies, selectedVoices becomes {es}
            // and availableLanguages becomes {es}.
            selectedVoices = listOf("en", "es").mapNotNull { language ->
                val preferred = preferredLocalVoice(candidates, language) ?: return@mapNotNull null
                // Maps the chosen candidate back to the engine's Voice by name, taking the first
                // match.
                val voice = voices.firstOrNull { it.name == preferred.name } ?: return@mapNotNull null
                language to voice
            }.toMap()
            mutableLanguages.value = selectedVoices.keys.toSet()
            // Status is left untouched while an utterance is active, so SPEAKING is not
            // overwritten.
            if (utterance == null) mutableStatus.value = idleStatus()
        } catch (e: Exception) {
            selectedVoices = emptyMap()
            mutableLanguages.value = emptySet()
            if (utterance == null) mutableStatus.value = AudioStatus.ERROR
        }
    }

    /**
     * Returns true only when the engine accepted the text; each false path sets status to
     * MISSING_VOICE or ERROR.
     */
    fun speak(text: String, language: String, rate: Float): Boolean {
        if (closed) return false
        if (!initialized || engine == null) {
            mutableLanguage.value = language
            // A start still in progress keeps STARTING; otherwise the missing engine is reported
            // as a missing voice.
            if (mutableStatus.value != AudioStatus.STARTING) mutableStatus.value = AudioStatus.MISSING_VOICE
            return false
        }
        // Clears the previous utterance first, so its stop or done callback no longer matches in
        // finish.
        stop()
        mutableLanguage.value = language
        // Voices are refreshed on every call, so voices installed since the last call are picked
        // up.
        refreshVoices()
        val voice = selectedVoices[language]
        if (voice == null) {
            mutableStatus.value = AudioStatus.MISSING_VOICE
            return false
        }
        // Text that is empty, all whitespace or over the engine's input limit is rejected before
        // focus is taken.
        if (text.isBlank() || text.length > TextToSpeech.getMaxSpeechInputLength()) {
            mutableStatus.value = AudioStatus.ERROR
            return false
        }
        try {
            // engine was checked non-null above, and with initialized true neither stop nor
            // refreshVoices replaces it.
            if (engine!!.setVoice(voice) != TextToSpeech.SUCCESS) {
                mutableStatus.value = AudioStatus.MISSING_VOICE
                return false
            }
            // Rate is clamped, so 2.0 becomes 1.25 and 0.1 becomes 0.5.
            if (engine!!.setSpeechRate(rate.coerceIn(0.5f, 1.25f)) != TextToSpeech.SUCCESS) {
                mutableStatus.value = AudioStatus.ERROR
                return false
            }
            if (manager.requestAudioFocus(focus) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mutableStatus.value = AudioStatus.ERROR
                return false
            }
            // The id is stored before speak is called, so a callback that arrives quickly still
            // matches it.
            val id = UUID.randomUUID().toString()
            utterance = id
            mutableStatus.value = AudioStatus.SPEAKING
            val accepted = engine!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, id)
            // A rejected request goes through finish with the current generation, which releases
            // focus and sets the failure status.
            if (accepted == TextToSpeech.ERROR) {
                finish(id, generation, failed = true)
                return false
            }
            return true
        } catch (e: Exception) {
            // Undoes the partial start, clearing the utterance and releasing any focus taken.
            utterance = null
            mutableStatus.value = AudioStatus.ERROR
            manager.abandonAudioFocusRequest(focus)
            return false
        }
    }

    fun stop() {
        utterance = null
        runCatching { engine?.stop() }
        manager.abandonAudioFocusRequest(focus)
        // Only a ready, open instance updates status, so STARTING or a closed state is not
        // overwritten.
        if (initialized && !closed) mutableStatus.value = idleStatus()
    }

    fun close() {
        // close runs only once.
        if (closed) return
        stop()
        closed = true
        // Invalidates any callbacks already posted for this engine.
        generation++
        engine?.shutdown()
        engine = null
        initialized = false
        selectedVoices = emptyMap()
        mutableLanguages.value = emptySet()
        // unregisterReceiver throws if the receiver is not registered; that failure is ignored.
        runCatching { context.unregisterReceiver(receiver) }
    }

    private fun finish(id: String?, token: Int, failed: Boolean) {
        // Ignores stale engines, unknown ids and utterances that were already stopped or replaced.
        if (closed || token != generation || id == null || id != utterance) return
        utterance = null
        mutableStatus.value = when {
            // For example, a failure while "es" is requested and no es voice is selected gives
            // MISSING_VOICE; with an es voice selected it gives ERROR.
            failed && mutableLanguage.value.let { it == null || !selectedVoices.containsKey(it) } ->
                AudioStatus.MISSING_VOICE
            failed -> AudioStatus.ERROR
            else -> idleStatus()
        }
        manager.abandonAudioFocusRequest(focus)
    }

    /**
     * For example, selected {en} with "es" requested gives MISSING_VOICE; selected {en} with
     * nothing requested gives READY.
     */
    private fun idleStatus(): AudioStatus {
        val requested = mutableLanguage.value
        return if (selectedVoices.isEmpty() || (requested != null && !selectedVoices.containsKey(requested))) {
            AudioStatus.MISSING_VOICE
        } else {
            AudioStatus.READY
        }
    }
}
