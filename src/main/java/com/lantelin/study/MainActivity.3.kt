/*
 * Renders the app's root screen from the view model's store state and keeps the navigation,
 * bank-filter and review state that the screens share. Most of that state is saveable and keyed on
 * the active profile, so switching profile resets it to its defaults. Document launchers send the
 * chosen file to the view model for backup export or import. An effect clears navigation and
 * review state once for each new restore version. Callbacks for starting and finishing a session
 * are built here and passed, with every state holder, to screenContent inside the theme.
 */
package com.lantelin.study

import androidx.activity.ComponentActivity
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
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.SessionMode
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.core.StudySession
import com.lantelin.study.ui.CitizenTheme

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
    val backRoute = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val homeRoute = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val lastSessionRoute = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val returnRoute = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val progressTab = rememberSaveable(activeProfileId) { mutableStateOf("progress") }
    val lastRoute = rememberSaveable(activeProfileId) { mutableStateOf("home") }
    val selectedId = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val bankFilter = rememberSaveable(activeProfileId) { mutableStateOf("all") }
    val bankTopic = rememberSaveable(activeProfileId) { mutableStateOf("all") }
    val englishKind = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val shownResultId = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val reviewMissedSource = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val reviewConflictTarget = rememberSaveable(activeProfileId) { mutableStateOf<String?>(null) }
    val reviewReference = rememberSaveable(activeProfileId) { mutableStateOf(false) }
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
    LaunchedEffect(vm.restoredVersion) { if (vm.restoredVersion == 0) { handledRestoreVersion.intValue = 0; return@LaunchedEffect }; if (vm.restoredVersion <= handledRestoreVersion.intValue) return@LaunchedEffect; audio.stop(); route.value = "home"; selectedId.value = null; shownResultId.value = null; reviewMissedSource.value = null; reviewConflictTarget.value = null; reviewReference.value = false; bankTopic.value = "all"; bankFilter.value = "all"; englishKind.value = null; handledRestoreVersion.intValue = vm.restoredVersion }
    // Runs after each committed recomposition and gives light system-bar styling only when the
    // theme is not dark; it exits if the context is not a ComponentActivity.
    SideEffect { val activity = context as? ComponentActivity ?: return@SideEffect; val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView); controller.isAppearanceLightStatusBars = !darkTheme; controller.isAppearanceLightNavigationBars = !darkTheme }
    // Keyed on preferences so the lambda always passes the current preferences as the old value
    // next to the new ones.
    val setPreferences = remember(vm, preferences) { { next: StudyPreferences -> vm.preferences(preferences, next) } }
    // Does nothing while either busy flag is set. It records where to go after the session:
    // "detail" maps to "study", "companion" to "practice", while "home", "practice" and "study"
    // stay as they are and any other route becomes "home". Starting from "detail" therefore
    // records "study" before navigating to "session".
    val start = remember(vm, shownResultId, lastSessionRoute, route, lastRoute, audio) { { mode: SessionMode, topics: List<String>, limit: Int -> if (!vm.busy && !vm.dataBusy) { shownResultId.value = null; lastSessionRoute.value = when { route.value == "detail" -> "study"; route.value == "companion" -> "practice"; route.value in listOf("home", "practice", "study") -> route.value; else -> "home" }; vm.action { startSession(mode, topics, limit) }; navigate(audio, route, lastRoute, "session") } } }
    // Keys cover every holder the lambda uses; the holders are stable objects, so the lambda is
    // rebuilt mainly when preferences change.
    val sessionDone = remember(vm, audio, preferences, reviewReference, state, reviewMissedSource, reviewConflictTarget, shownResultId, lastSessionRoute, route, lastRoute) { { given: StudySession -> onSessionGiven(vm, audio, preferences, reviewReference, state, reviewMissedSource, reviewConflictTarget, shownResultId, lastSessionRoute, route, lastRoute, given) } }
    // On the session route with no active session but a latest result, that result's id becomes
    // the one shown.
    LaunchedEffect(state.value.activeSession?.id, route.value, state.value.latestResult?.id) { if (route.value == "session" && state.value.activeSession == null && state.value.latestResult != null) shownResultId.value = state.value.latestResult?.id }
    CitizenTheme(theme = preferences.theme, simpleMode = preferences.simpleMode) {
        // Screens get the mutable holders themselves, so they can both read and change navigation
        // state.
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) { screenContent(preferences, route, lastRoute, audio, lastSessionRoute, returnRoute, progressTab, homeRoute, backRoute, vm, language, reviewMissedSource, reviewConflictTarget, reviewReference, state, setPreferences, context, darkTheme, start, bankFilter, bankTopic, englishKind, sessionDone, shownResultId, exportLauncher, importLauncher, selectedId) }
    }
}
