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
import com.lantelin.study.core.AppState
import com.lantelin.study.core.SessionMode
import com.lantelin.study.data.StudyStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.core.StudySession
import com.lantelin.study.ui.CitizenTheme
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lantelin.study.ui.tr
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.lantelin.study.ui.Note
import com.lantelin.study.ui.Onboarding
import com.lantelin.study.ui.Page
import com.lantelin.study.ui.Title
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.font.FontWeight
import com.lantelin.study.data.BackupPreview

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

/*
 * Forwards a session start, with its mode, question ids and length, to the study store.
 */
private suspend fun startCitizenSession(
    store: StudyStore,
    mode: SessionMode,
    ids: List<String>,
    length: Int,
) {
    store.startSession(mode, ids, length)
}

/*
 * Renders the app's root screen from the view model's store state and keeps the navigation,
 * bank-filter and review state that the screens share. Most of that state is saveable and keyed on
 * the active profile, so switching profile resets it to its defaults. Document launchers send the
 * chosen file to the view model for backup export or import. An effect clears navigation and
 * review state once for each new restore version. Callbacks for starting and finishing a session
 * are built here and passed, with every state holder, to CitizenAppContent inside the theme.
 */
// Root composable: holds the per-profile navigation, session and review state and wires the screens together.
@Composable
fun CitizenApp(vm: StudyViewModel, audio: LocalAudio) {
    // Collection pauses while the lifecycle is below STARTED, and each new store value recomposes
    // this function.
    val state = vm.store.state.collectAsStateWithLifecycle()
    val preferences = state.value.preferences
    val language = preferences.language
    val activeProfileId = preferences.activeProfileId
    // Keying on activeProfileId drops the saved value when the profile changes, so this and every
    // other keyed state below starts again from its initial value, for example "home" or null.
    val route = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val settingsReturn = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val profilesReturn = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val sessionReturn = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val learningReturn = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val aboutReturn = rememberSaveable(activeProfileId) { mutableStateOf("progress") }
    val studyReturn = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val selectedQuestionId = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val studyFilter = rememberSaveable(activeProfileId) { mutableStateOf("all") }
    val studyTopic = rememberSaveable(activeProfileId) { mutableStateOf("all") }
    val learningKey = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val selectedSessionId = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val pendingSourceId = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val pendingReplaceId = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val showOtherBankNotice = rememberSaveable(activeProfileId) { mutableStateOf(false) }
    // This one is not keyed on the profile, so a profile switch does not reset it; being saveable,
    // it keeps a restore that was already handled from being handled again after the activity is
    // recreated.
    val handledRestoreVersion = rememberSaveable { mutableIntStateOf(0) }
    val context = LocalContext.current
    val darkTheme = preferences.theme == "dark"
    // A cancelled picker returns a null uri, and nothing is exported then.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri -> if (uri != null) vm.exportTo(uri) }
    // Also runs nothing when the picker is cancelled.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> if (uri != null) vm.readBackup(uri) }
    // Runs on first composition and again on every profile change, so audio from one profile never
    // keeps playing under another.
    LaunchedEffect(activeProfileId) { audio.stop() }
    // After a backup restore, reset navigation and review state once per restored version.
    LaunchedEffect(vm.restoredVersion) { if (vm.restoredVersion == 0) { handledRestoreVersion.intValue = 0; return@LaunchedEffect }; if (vm.restoredVersion <= handledRestoreVersion.intValue) return@LaunchedEffect; audio.stop(); route.value = "home"; selectedQuestionId.value = null; selectedSessionId.value = null; pendingSourceId.value = null; pendingReplaceId.value = null; showOtherBankNotice.value = false; studyTopic.value = "all"; studyFilter.value = "all"; learningKey.value = null; handledRestoreVersion.intValue = vm.restoredVersion }
    // Runs after each committed recomposition and gives light system-bar styling only when the
    // theme is not dark; it exits if the context is not a ComponentActivity.
    SideEffect { val activity = context as? ComponentActivity ?: return@SideEffect; val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView); controller.isAppearanceLightStatusBars = !darkTheme; controller.isAppearanceLightNavigationBars = !darkTheme }
    // Keyed on preferences so the lambda always passes the current preferences as the old value
    // next to the new ones.
    val updatePreferences = remember(vm, preferences) { { next: StudyPreferences -> vm.preferences(preferences, next) } }
    // Does nothing while either busy flag is set. It records where to go after the session:
    // "detail" maps to "study", "companion" to "practice", while "home", "practice" and "study"
    // stay as they are and any other route becomes "home". Starting from "detail" therefore
    // records "study" before navigating to "session".
    val startSession = remember(vm, selectedSessionId, sessionReturn, route, studyReturn, audio) { { mode: SessionMode, topics: List<String>?, limit: Int -> if (!vm.busy && !vm.dataBusy) { selectedSessionId.value = null; sessionReturn.value = when { route.value == "detail" -> "study"; route.value == "companion" -> "practice"; route.value in listOf("home", "practice", "study") -> route.value; else -> "home" }; vm.action { it.startSession(mode, topics, limit) }; navigate(audio, route, studyReturn, "session") } } }
    // Keys cover every holder the lambda uses; the holders are stable objects, so the lambda is
    // rebuilt mainly when preferences change.
    val reviewSession = remember(vm, audio, preferences, showOtherBankNotice, state, pendingSourceId, pendingReplaceId, selectedSessionId, sessionReturn, route, studyReturn) { { given: StudySession -> onStudySessionPicked(vm, audio, preferences, showOtherBankNotice, state, pendingSourceId, pendingReplaceId, selectedSessionId, sessionReturn, route, studyReturn, given) } }
    // On the session route with no active session but a latest result, that result's id becomes
    // the one shown.
    LaunchedEffect(state.value.activeSession?.id, route.value, state.value.latestResult?.id) { if (route.value == "session" && state.value.activeSession == null && state.value.latestResult != null) selectedSessionId.value = state.value.latestResult?.id }
    CitizenTheme(theme = preferences.theme, simpleMode = preferences.simpleMode) {
        // Screens get the mutable holders themselves, so they can both read and change navigation
        // state.
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { CitizenAppContent(preferences, route, studyReturn, audio, sessionReturn, learningReturn, aboutReturn, profilesReturn, settingsReturn, vm, language, pendingSourceId, pendingReplaceId, showOtherBankNotice, state, updatePreferences, context, darkTheme, startSession, studyFilter, studyTopic, learningKey, reviewSession, selectedSessionId, exportLauncher, importLauncher, selectedQuestionId) }
    }
}

/*
 * Holds the screen-navigation and session-start logic driven by Compose state holders passed in as
 * arguments. The small read helpers return a holder's current value. `navigate` switches the
 * current screen and may adjust studyReturn first. `openExternal` opens vetted https links in a
 * browser. A picked study session goes through `onStudySessionPicked`, which either flags a bank
 * switch, parks the pick alongside the active session's id, or calls `startReview`. `startReview`
 * clears the pending ids, asks the model to start the review, then navigates to "session".
 */
private fun readScreen(state: MutableState<String>) = state.value

private fun readSessionReturn(state: MutableState<String>) = state.value

private fun readStudyReturn(state: MutableState<String>) = state.value

private fun readSelectedSessionId(state: MutableState<String?>) = state.value

private fun readSourceId(state: MutableState<String?>) = state.value

private fun readReplaceId(state: MutableState<String?>) = state.value

private fun readFlag(state: MutableState<Boolean>) = state.value

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIntState(state: MutableIntState) = state.intValue

private fun setScreen(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setStudyReturn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setSessionReturn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setSelectedSessionId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setSourceId(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setReplaceId(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun navigate(
    audio: LocalAudio,
    currentScreen: MutableState<String>,
    studyReturn: MutableState<String>,
    next: String
) {
    // Asking for the screen already shown does nothing, so audio keeps playing.
    if (next == readScreen(currentScreen)) return
    if (next == "study") {
        // studyReturn is left alone when leaving detail, session, profiles or settings. Otherwise it
        // becomes "progress" when coming from "progress" and "home" from any other screen, for
        // example "home" when coming from "study" itself is impossible since that returns above.
        if (readScreen(currentScreen) !in listOf("detail", "session", "profiles", "settings")) {
            setStudyReturn(studyReturn, if (readScreen(currentScreen) == "progress") "progress" else "home")
        }
    }
    // Audio is stopped before every actual screen change.
    audio.stop()
    setScreen(currentScreen, next)
}

internal fun openExternal(
    audio: LocalAudio,
    context: Context,
    language: String,
    url: String
) {
    // A parse error, a failed `require` or a throwing `startActivity` all end in the same toast,
    // so a plain http link also shows the no-browser message.
    runCatching {
        val uri = Uri.parse(url)
        // Only plain https links with a host and without user info are opened.
        require(uri.scheme == "https" && !uri.host.isNullOrBlank() && uri.userInfo == null)
        audio.stop()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
    }.onFailure {
        Toast.makeText(
            context,
            tr(language, "No hay un navegador disponible.", "No browser is available."),
            Toast.LENGTH_LONG
        ).show()
    }
}

private fun startReview(
    model: StudyViewModel,
    selectedSessionId: MutableState<String?>,
    sessionReturn: MutableState<String>,
    pendingSourceId: MutableState<String?>,
    pendingReplaceId: MutableState<String?>,
    audio: LocalAudio,
    screen: MutableState<String>,
    studyReturn: MutableState<String>,
    sourceId: String,
    replaceId: String? = null
) {
    // While either busy flag is set, nothing is cleared or started.
    if (model.busy || model.dataBusy) return
    setSelectedSessionId(selectedSessionId, null)
    setSessionReturn(sessionReturn, "progress")
    setSourceId(pendingSourceId, null)
    setReplaceId(pendingReplaceId, null)
    // Pending ids are cleared before the model action, and navigation to "session" follows it.
    model.action { it.startReview(sourceId, replaceId) }
    navigate(audio, screen, studyReturn, "session")
}

private fun onStudySessionPicked(
    model: StudyViewModel,
    audio: LocalAudio,
    preferences: StudyPreferences,
    showOtherBankNotice: MutableState<Boolean>,
    state: State<AppState>,
    pendingSourceId: MutableState<String?>,
    pendingReplaceId: MutableState<String?>,
    selectedSessionId: MutableState<String?>,
    sessionReturn: MutableState<String>,
    screen: MutableState<String>,
    studyReturn: MutableState<String>,
    source: StudySession
) {
    if (model.busy || model.dataBusy) return
    audio.stop()
    // A session saved under a different bank or special6520 setting is not started; only the
    // other-bank notice is raised.
    if (source.bankVersion != preferences.bank ||
        source.special6520 != preferences.special6520
    ) {
        setFlag(showOtherBankNotice, true)
        return
    }
    // With a session already active, the pick is held as a source id plus the active session's id
    // to replace, and nothing starts yet.
    if (readAppState(state).activeSession != null) {
        setSourceId(pendingSourceId, source.id)
        setReplaceId(pendingReplaceId, readAppState(state).activeSession?.id)
        return
    }
    // No replace id is passed here, so it defaults to null.
    startReview(
        model,
        selectedSessionId,
        sessionReturn,
        pendingSourceId,
        pendingReplaceId,
        audio,
        screen,
        studyReturn,
        source.id
    )
}

/*
 * Chooses what the app shows from shared state: a spinner while loading, an error page if no
 * questions loaded, onboarding until it is marked complete, and otherwise the tabbed shell with
 * system back handling. After that main content, several dialogs are layered on top, each shown by
 * its own condition and not excluding the others: a review-versus-current-practice choice, an
 * other-bank notice, a save-error message, a blocking progress dialog while backup data is busy, a
 * restore confirmation and a backup-status message. The back-route states are read here to resolve
 * back presses and are passed to CitizenAppFrame, navigate and startReview, so all of them use the
 * same return targets.
 */
// Main content of the app: loading, onboarding, the tabbed shell, and the
// dialogs for review, backups and errors.
@Composable
private fun CitizenAppContent(
    preferences: StudyPreferences,
    route: MutableState<String>,
    studyReturn: MutableState<String>,
    audio: LocalAudio,
    sessionReturn: MutableState<String>,
    learningReturn: MutableState<String>,
    aboutReturn: MutableState<String>,
    profilesReturn: MutableState<String>,
    settingsReturn: MutableState<String>,
    model: StudyViewModel,
    language: String,
    pendingSourceId: MutableState<String?>,
    pendingReplaceId: MutableState<String?>,
    showOtherBankNotice: MutableState<Boolean>,
    appState: State<AppState>,
    updatePreferences: (StudyPreferences) -> Unit,
    context: Context,
    darkTheme: Boolean,
    startSession: (SessionMode, List<String>?, Int) -> Unit,
    studyFilter: MutableState<String>,
    studyTopic: MutableState<String>,
    learningKey: MutableState<String?>,
    reviewSession: (StudySession) -> Unit,
    selectedSessionId: MutableState<String?>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    selectedQuestionId: MutableState<String?>,
) {
    // The branches are checked in order, so loading wins over an empty question list. An empty
    // list after loading is treated as content that failed to open, and that page offers no
    // action.
    if (appState.value.loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (appState.value.allQuestions.isEmpty()) {
        Page {
            Title(tr(language, "No se pudo abrir el contenido", "Content could not be opened"))
            Note(
                tr(
                    language,
                    "Cierra y vuelve a abrir la aplicaci\u00f3n. Tus datos no se han borrado.",
                    "Close and reopen the app. Your data has not been erased.",
                ),
            )
        }
    } else if (!preferences.onboardingComplete) {
        Box(Modifier.fillMaxSize().safeDrawingPadding()) {
            // The onboarding's link callback sends each address through openExternal with the
            // current audio, context and language.
            Onboarding(preferences, updatePreferences, audio) { text: String ->
                openExternal(audio, context, language, text)
            }
        }
    } else {
        // The handler is enabled only away from "home". On "home" the press is not intercepted, so
        // the platform's default back behaviour applies.
        BackHandler(route.value != "home") {
            // Each screen returns to the screen it was opened from.
            val target = when (route.value) {
                "english" -> learningReturn.value
                "companion" -> learningReturn.value
                "detail" -> "study"
                "profiles" -> profilesReturn.value
                "result" -> "progress"
                "about" -> aboutReturn.value
                "study" -> studyReturn.value
                "checklist" -> learningReturn.value
                "interview" -> learningReturn.value
                "settings" -> settingsReturn.value
                "session" -> sessionReturn.value
                else -> "home"
            }
            // For example, back from "detail" always goes to "study" and from "result" always to
            // "progress", while "english", "companion", "checklist" and "interview" return to
            // whatever learningReturn holds. Unlisted routes such as "practice" or "progress"
            // return to "home".
            navigate(audio, route, studyReturn, target)
        }
        // Only the four tab routes give true here, and they match the tabs list below. Any other
        // route, such as "settings" or "session", passes false to the shell.
        val showTabs = listOf("home", "study", "practice", "progress").contains(route.value)
        // A new holder drops saved screen state when the profile, bank or restored data changes.
        val holder = key(
            preferences.activeProfileId,
            preferences.bank,
            preferences.special6520,
            model.restoredVersion,
        ) {
            // Because model.restoredVersion is one of the keys, a completed restore also yields a
            // fresh holder even when the profile and bank stay the same.
            rememberSaveableStateHolder()
        }
        // tabs, tabLabels and tabIcons are matched by index, so reordering or adding an entry in
        // one list without the others pairs routes with the wrong label or icon.
        val tabs = listOf("home", "study", "practice", "progress")
        val tabLabels = listOf(
            tr(language, "Inicio", "Home"),
            tr(language, "Estudiar", "Study"),
            tr(language, "Practicar", "Practice"),
            tr(language, "Progreso", "Progress"),
        )
        val tabIcons = listOf(
            R.drawable.ic_home,
            R.drawable.ic_study,
            R.drawable.ic_practice,
            R.drawable.ic_progress,
        )
        // safeDrawingPadding keeps the shell clear of system bars and display cutouts.
        // BoxWithConstraints gives the content below access to the available size.
        BoxWithConstraints(Modifier.fillMaxSize().safeDrawingPadding()) {
            // Every argument is positional, so the order must match CitizenAppFrame's parameter
            // list exactly. The callbacks and states are passed through unchanged.
            CitizenAppFrame(
                showTabs, context, updatePreferences, preferences, darkTheme, model, profilesReturn,
                route, studyReturn, audio, settingsReturn, language, appState, tabs, tabIcons,
                tabLabels, sessionReturn, startSession, holder, studyFilter, studyTopic,
                learningReturn, learningKey, reviewSession, selectedSessionId, aboutReturn,
                exportLauncher, importLauncher, selectedQuestionId,
            )
        }
    }

    // Both pending values must be non-null, so clearing either one hides the dialog.
    if (pendingSourceId.value != null && pendingReplaceId.value != null) {
        // Dismissing only clears the pending values. The "Continue current practice" button also
        // clears them, sets sessionReturn to "progress" and navigates to "session", so back
        // from that session returns to the progress tab.
        AlertDialog(
            onDismissRequest = {
                pendingSourceId.value = null
                pendingReplaceId.value = null
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val sessionId = pendingSourceId.value
                        if (sessionId != null) {
                            // The session id is read into a local and checked again at click time,
                            // because the state may have changed since this dialog was composed.
                            // startReview receives the pending states themselves as well as the
                            // current replace id.
                            startReview(
                                model, selectedSessionId, sessionReturn, pendingSourceId,
                                pendingReplaceId, audio, route, studyReturn, sessionId,
                                pendingReplaceId.value,
                            )
                        }
                    },
                    enabled = !model.busy && !model.dataBusy,
                ) {
                    // The confirm button is disabled while the model is busy or backup data is
                    // being processed.
                    Text(tr(language, "Empezar este repaso", "Start this review"))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        pendingSourceId.value = null
                        pendingReplaceId.value = null
                        sessionReturn.value = "progress"
                        navigate(audio, route, studyReturn, "session")
                    },
                ) {
                    Text(tr(language, "Continuar pr\u00e1ctica actual", "Continue current practice"))
                }
            },
            title = {
                Text(tr(language, "Hay una pr\u00e1ctica en curso", "A practice is in progress"))
            },
            text = {
                Text(
                    tr(
                        language,
                        "Puedes continuar la pr\u00e1ctica guardada o empezar el repaso de este resultado. Al empezar el repaso, la pr\u00e1ctica actual se marcar\u00e1 como cancelada; sus respuestas ya guardadas se conservar\u00e1n.",
                        "Continue the saved practice or start reviewing this result. Starting the review marks the current practice as cancelled; its saved answers are kept.",
                    ),
                )
            },
        )
    }

    // This notice has no other action: every way of closing it only resets the flag.
    if (showOtherBankNotice.value) {
        AlertDialog(
            onDismissRequest = { showOtherBankNotice.value = false },
            confirmButton = {
                TextButton(onClick = { showOtherBankNotice.value = false }) {
                    Text(tr(language, "Entendido", "OK"))
                }
            },
            title = {
                Text(tr(language, "Este resultado pertenece a otro banco", "This result belongs to another bank"))
            },
            text = {
                Text(
                    tr(
                        language,
                        "Selecciona el mismo banco y modalidad 65/20 en Ajustes antes de repetirlo. Tus avances actuales se conservan.",
                        "Select the same bank and 65/20 setting in Settings before retrying it. Your current progress is kept.",
                    ),
                )
            },
        )
    }

    // Both dismissing and OK run dismissError through model.action, so the dialog stays until the
    // model clears the error.
    if (appState.value.error != null) {
        AlertDialog(
            onDismissRequest = { model.action { dismissError() } },
            confirmButton = {
                TextButton(onClick = { model.action { dismissError() } }) {
                    Text(tr(language, "Entendido", "OK"))
                }
            },
            title = {
                Text(tr(language, "No se pudo guardar el cambio", "The change could not be saved"))
            },
            text = {
                Text(
                    tr(
                        language,
                        "Vuelve a intentarlo. Comprueba que el tel\u00e9fono tenga espacio libre. No borres los datos de la aplicaci\u00f3n.",
                        "Try again. Check that your phone has free space. Do not clear app data.",
                    ),
                )
            },
        )
    }

    // With an empty dismiss handler and no buttons, this dialog goes away only when model.dataBusy
    // turns false.
    if (model.dataBusy) {
        // Cannot be dismissed while a backup is being processed.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            title = {
                Text(tr(language, "Procesando la copia", "Processing backup"))
            },
            text = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(Modifier.size(28.dp))
                    Text(tr(language, "Espera un momento\u2026", "Please wait\u2026"))
                }
            },
        )
    }

    // This dialog and the backup-status dialog are both held back while dataBusy is true, so the
    // progress dialog is the only backup dialog shown during processing.
    if (model.pendingBackup != null && !model.dataBusy) {
        // A property of another object cannot be smart-cast after the null check, so the value is
        // read again with !!.
        val backup = model.pendingBackup!!
        // createdAt is taken as epoch milliseconds and shown in the device's time zone. For
        // example, 0 in a UTC zone formats as "01/01/1970 00:00".
        val createdText = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm")
            .format(Instant.ofEpochMilli(backup.createdAt).atZone(ZoneId.systemDefault()))
        // Dismissing and Cancel both call cancelRestore, and only Restore calls restoreBackup.
        AlertDialog(
            onDismissRequest = model::cancelRestore,
            confirmButton = {
                TextButton(onClick = model::restoreBackup) {
                    Text(tr(language, "Restaurar", "Restore"))
                }
            },
            dismissButton = {
                TextButton(onClick = model::cancelRestore) {
                    Text(tr(language, "Cancelar", "Cancel"))
                }
            },
            title = {
                Text(tr(language, "\u00bfRestaurar esta copia?", "Restore this backup?"))
            },
            text = {
                RestoreBackupDetails(language, createdText, backup)
            },
        )
    }

    if (model.backupStatus != null && !model.dataBusy) {
        // Each known status code maps to its own message. Any other non-null value falls to the
        // else branch, which says the restoration could not be confirmed.
        val message = when (model.backupStatus) {
            "failed_import" -> tr(
                language,
                "No se pudo leer la copia. Comprueba que el archivo est\u00e9 disponible y vuelve a intentarlo. Tus avances en la app se conservan.",
                "The backup could not be read. Check that the file is available and try again. Your progress in the app is preserved.",
            )
            "exported" -> tr(
                language,
                "Copia guardada en el lugar que elegiste. Incluye los perfiles, avances y ajustes. Cons\u00e9rvala en un lugar privado.",
                "Backup saved in your chosen location. It contains all profiles, progress and settings. Keep it somewhere private.",
            )
            "picker" -> tr(
                language,
                "No se pudo abrir el selector de archivos de Android.",
                "Android\u2019s file picker could not be opened.",
            )
            "restored" -> tr(
                language,
                "Tus avances y ajustes se han restaurado.",
                "Your progress and settings have been restored.",
            )
            "unsupported" -> tr(
                language,
                "Esta copia usa un formato que esta versi\u00f3n no admite. No se han reemplazado tus avances.",
                "This backup uses a format this version does not support. Your progress has not been replaced.",
            )
            "large" -> tr(
                language,
                "La copia supera el l\u00edmite de 16 MiB. Tus datos en la app no se han cambiado.",
                "The backup exceeds the 16 MiB limit. Your data in the app has not changed.",
            )
            "invalid" -> tr(
                language,
                "Este archivo no es una copia v\u00e1lida o est\u00e1 da\u00f1ado. No se han reemplazado tus avances.",
                "This file is not a valid backup or is damaged. Your progress has not been replaced.",
            )
            "failed_export" -> tr(
                language,
                "No se pudo guardar la copia. Comprueba el espacio disponible y el destino que elegiste. Tus avances en la app se conservan.",
                "The backup could not be saved. Check available space and the chosen destination. Your progress in the app is preserved.",
            )
            else -> tr(
                language,
                "No se pudo confirmar la restauraci\u00f3n. Cierra y vuelve a abrir la app para comprobar tus datos antes de intentarlo de nuevo.",
                "Restoration could not be confirmed. Close and reopen the app to check your data before trying again.",
            )
        }
        // Both dismissing and OK call dismissBackupStatus, which hides this dialog once the status
        // becomes null.
        AlertDialog(
            onDismissRequest = model::dismissBackupStatus,
            confirmButton = {
                TextButton(onClick = model::dismissBackupStatus) {
                    Text(tr(language, "Entendido", "OK"))
                }
            },
            title = {
                Text(tr(language, "Copia de seguridad", "Backup"))
            },
            text = {
                Text(message)
            },
        )
    }
}

@Composable
private fun RestoreBackupDetails(
    language: String,
    date: String,
    preview: BackupPreview
) {
    // The column scrolls so the six count lines and the warning stay reachable on small screens or
    // large font sizes.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.verticalScroll(rememberScrollState())
    ) {
        // The date arrives already formatted by the restore dialog and is inserted unchanged.
        Text(tr(language, "Copia del $date", "Backup from $date"))
        // The six counts are joined with newline characters into one Text, one label and value per
        // line, in the same order for both languages.
        Text(
            tr(
                language,
                "Perfiles: ${preview.profiles}\nSesiones: ${preview.sessions}\nFavoritas: ${preview.favorites}\nEjercicios de inglés: ${preview.learningExercises}\nEntrevistas: ${preview.interviews}\nCasillas revisadas: ${preview.checklistItems}",
                "Profiles: ${preview.profiles}\nSessions: ${preview.sessions}\nFavorites: ${preview.favorites}\nEnglish exercises: ${preview.learningExercises}\nInterviews: ${preview.interviews}\nChecklist items: ${preview.checklistItems}"
            )
        )
        // The warning appears on every preview, whatever the counts are, including when they are
        // all zero.
        Text(
            tr(
                language,
                "Reemplazará TODOS los perfiles, avances y ajustes actuales por los de esta copia. Guarda primero una copia del teléfono si quieres conservarlos.",
                "This replaces ALL current profiles, progress and settings with the backup. Export this phone’s data first if you want to keep it."
            )
        )
    }
}
