/*
 * Draws the whole app frame for the one route string held in screen. A header row holds a back
 * button or brand icon, the title, and the theme, profile and settings buttons. Below it, a body
 * shows one screen composable chosen by that route, and top-level routes add either a side rail or
 * a bottom bar built from navRoutes, navIcons and navLabels by shared index. Callbacks that lead
 * to a screen with a back target first write the matching return state (sessionReturn,
 * learningReturn, settingsReturn, aboutReturn, profilesReturn) and then call navigate with the new
 * route. App data is read through readAppState(appState) and changed through model.action blocks,
 * and model.busy and model.dataBusy disable controls while work runs.
 */
package com.lantelin.study

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.AppState
import com.lantelin.study.core.Grade
import com.lantelin.study.core.HomePlan
import com.lantelin.study.core.Question
import com.lantelin.study.core.LearningKind
import com.lantelin.study.core.SessionMode
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.core.StudySession
import com.lantelin.study.news.NewsScreen
import com.lantelin.study.ui.AboutScreen
import com.lantelin.study.ui.AppointmentScreen
import com.lantelin.study.ui.CivicStripe
import com.lantelin.study.ui.CompanionSessionScreen
import com.lantelin.study.ui.CompanionSetupScreen
import com.lantelin.study.ui.DetailScreen
import com.lantelin.study.ui.HomeScreen
import com.lantelin.study.ui.InterviewScreen
import com.lantelin.study.ui.LearningScreen
import com.lantelin.study.ui.Page
import com.lantelin.study.ui.PracticeScreen
import com.lantelin.study.ui.Primary
import com.lantelin.study.ui.ProfilesScreen
import com.lantelin.study.ui.ProgressScreen
import com.lantelin.study.ui.ResultScreen
import com.lantelin.study.ui.SessionScreen
import com.lantelin.study.ui.SettingsScreen
import com.lantelin.study.ui.StudyScreen
import com.lantelin.study.ui.Title
import com.lantelin.study.ui.profileName
import com.lantelin.study.ui.tr

// App frame inside the constraints box: top bar, navigation rail on wide
// layouts, the screen for the current route and the bottom bar otherwise.
@Composable
internal fun BoxWithConstraintsScope.CitizenAppFrame(
    topLevel: Boolean,
    context: Context,
    updatePreferences: (StudyPreferences) -> Unit,
    preferences: StudyPreferences,
    darkTheme: Boolean,
    model: StudyViewModel,
    profilesReturn: MutableState<String>,
    screen: MutableState<String>,
    studyReturn: MutableState<String>,
    audio: LocalAudio,
    settingsReturn: MutableState<String>,
    language: String,
    appState: State<AppState>,
    navRoutes: List<String>,
    navIcons: List<Int>,
    navLabels: List<String>,
    sessionReturn: MutableState<String>,
    startSession: (SessionMode, List<String>?, Int) -> Unit,
    holder: SaveableStateHolder,
    studyFilter: MutableState<String>,
    studyTopic: MutableState<String>,
    learningReturn: MutableState<String>,
    learningKey: MutableState<String?>,
    reviewSession: (StudySession) -> Unit,
    selectedSessionId: MutableState<String?>,
    aboutReturn: MutableState<String>,
    backupLauncher: ManagedActivityResultLauncher<String, Uri?>,
    restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    selectedQuestionId: MutableState<String?>,
) {
    // A font scale above 1.35 counts as large text. For example, a user scale of 1.5 makes
    // compactText true, which turns off showNavTitles and lets the bottom bar hold only two items
    // per row.
    val compactText = LocalDensity.current.fontScale > 1.35f
    val compactHeight = maxHeight < 480.dp
    // The side rail needs a wide window, or a medium one that is short. At 700dp by 400dp,
    // compactHeight is true and expanded is true. At 700dp by 800dp, expanded is false and the
    // bottom bar is used. At 900dp, expanded is true whatever the height.
    val expanded = maxWidth >= 840.dp || (maxWidth >= 600.dp && compactHeight)
    // In this frame showNavTitles only decides whether the brand icon is drawn on top-level
    // routes. For example, it is false at 360dp wide or whenever compactText is true.
    val showNavTitles = maxWidth >= 380.dp && !compactText
    Column(Modifier.fillMaxSize(), Arrangement.Top, Alignment.Start) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(12.dp, 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Routes that are not top level get a back button in place of the brand icon. It calls
            // the activity's back dispatcher, so the same back handling as the system button runs.
            // If context is not a ComponentActivity, the as? cast gives null and the tap does
            // nothing.
            if (!topLevel) {
                IconButton({ (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() }) {
                    Icon(
                        painterResource(R.drawable.ic_back),
                        tr(language, "Volver", "Back"),
                    )
                }
            } else if (showNavTitles) {
                Icon(painterResource(R.drawable.ic_brand), null, Modifier.size(30.dp),
                    tint = MaterialTheme.colorScheme.primary)
            }
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                // Top-level routes always show the app name from resources. Other routes map to a
                // two-language label through tr, and any route not listed here, such as "about",
                // falls through to the "Information" label.
                val title = if (topLevel) context.getString(R.string.app_name) else when (currentScreen(screen)) {
                    "session" -> tr(language, "Tu práctica", "Your practice")
                    "result" -> tr(language, "Resultado", "Result")
                    "english" -> tr(language, "Inglés", "English")
                    "checklist" -> tr(language, "Mi cita", "My appointment")
                    "interview" -> tr(language, "Entrevista", "Interview")
                    "settings" -> tr(language, "Ajustes", "Settings")
                    "profiles" -> tr(language, "Perfiles", "Profiles")
                    "companion" -> tr(language, "Con acompañante", "With a partner")
                    "news" -> tr(language, "Noticias", "News")
                    "detail" -> tr(language, "Estudiar pregunta", "Study question")
                    else -> tr(language, "Información", "Information")
                }
                Text(title, maxLines = 2, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleMedium)
                // The profile line appears only on top-level routes, and only when there is more
                // than one profile or the active profile has a non-blank alias. A single profile
                // with no alias therefore shows just the app name.
                if (topLevel && (readAppState(appState).profiles.size > 1 ||
                        readAppState(appState).activeProfile.alias.isNotBlank())) {
                    Text(profileName(readAppState(appState).activeProfile, language), maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // The theme button hands the current preferences and darkTheme to toggleTheme. It is
            // disabled while either busy flag is set, and its icon and description both flip with
            // darkTheme.
            IconButton({ toggleTheme(updatePreferences, preferences, darkTheme) },
                enabled = !model.busy && !model.dataBusy) {
                    Icon(
                        painterResource(
                            if (darkTheme) R.drawable.ic_sun else R.drawable.ic_moon,
                        ),
                        tr(language,
                            if (darkTheme) "Cambiar a Claro"
                            else "Cambiar a Oscuro",
                            if (darkTheme) "Switch to Light"
                            else "Switch to Dark"),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            // The profiles button is hidden while already on the profiles route. Before
            // navigating, it stores the route it was pressed from in profilesReturn.
            if (currentScreen(screen) != "profiles") IconButton(
                {
                    setProfilesReturn(profilesReturn, currentScreen(screen))
                    navigate(audio, screen, studyReturn, "profiles")
                },
                enabled = !model.busy && !model.dataBusy,
            ) {
                Icon(
                    painterResource(R.drawable.ic_person),
                    tr(language, "Perfiles", "Profiles"),
                )
            }
            // The settings button exists only on top-level routes. Like the progress screen's
            // settings action further down, it records its origin in settingsReturn before
            // navigating.
            if (topLevel) IconButton({
                setSettingsReturn(settingsReturn, currentScreen(screen))
                navigate(audio, screen, studyReturn, "settings")
            }) {
                    Icon(
                        painterResource(R.drawable.ic_settings),
                        tr(language, "Ajustes", "Settings"),
                    )
                }
        }
        // CivicStripe is drawn under the header on every route, whether or not the route is top
        // level.
        CivicStripe(Modifier.fillMaxWidth())
        // weight(1f) gives this body row all the height left over, so the bottom bar below keeps
        // its own natural height.
        Row(Modifier.weight(1f), Arrangement.Start, Alignment.Top) {
            // The rail appears only on expanded top-level layouts. A compact height narrows it
            // from 190dp to 150dp and shrinks its padding, spacing, item height and icon size, and
            // verticalScroll keeps every item reachable if they still do not fit.
            if (expanded && topLevel) Column(
                Modifier
                    .width(if (compactHeight) 150.dp else 190.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(if (compactHeight) 6.dp else 10.dp),
                verticalArrangement = Arrangement.spacedBy(if (compactHeight) 4.dp else 10.dp),
            ) {
                // navRoutes, navIcons and navLabels are read with the same index, so all three
                // must have the same order. A navIcons or navLabels list shorter than navRoutes
                // makes the indexing throw. The item whose route equals the current route is
                // tinted primaryContainer, and its accessible description comes from
                // describeListItem, since the icon has none.
                navRoutes.forEachIndexed { index, item ->
                    Surface(
                        { chooseListItem(item, audio, screen, studyReturn) },
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = if (compactHeight) 48.dp else 68.dp)
                            .semantics { describeListItem(item, screen, this) },
                        shape = RoundedCornerShape(16.dp),
                        color = if (currentScreen(screen) == item) MaterialTheme.colorScheme.primaryContainer
                        else MaterialTheme.colorScheme.surface,
                    ) {
                        Column(
                            Modifier.padding(if (compactHeight) 3.dp else 10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Icon(
                                painterResource(navIcons[index]),
                                null,
                                Modifier.size(if (compactHeight) 20.dp else 24.dp),
                                tint = MaterialTheme.colorScheme.primary)
                            Text(navLabels[index],
                                style = if (compactHeight)
                                    MaterialTheme.typography.labelSmall
                                else MaterialTheme.typography.labelMedium,
                                textAlign = TextAlign.Center)
                        }
                    }
                }
            }
            // The Box takes the remaining width beside the rail. Its scope is passed as this@Box
            // to launchBackup and launchRestore from the settings route.
            Box(Modifier.weight(1f), Alignment.TopStart) {
            // When the active profile id or model.restoredVersion changes, everything inside is
            // disposed and composed again. State remembered under the old profile, or before a
            // restore, is not carried over.
            key(preferences.activeProfileId, model.restoredVersion) {
            // This when has no else branch, so a route not listed here leaves the body empty while
            // the header still shows.
            when (currentScreen(screen)) {
                "home" -> HomeScreen(
                    readAppState(appState),
                    model.busy,
                    {
                        // The lambdas are passed to HomeScreen by position, so their order must
                        // match its parameter order. The first two delegate to homePractice and
                        // homeStudy with the shared states.
                        homePractice(startSession, preferences, appState, sessionReturn, audio, screen, studyReturn)
                    },
                    {
                        homeStudy(startSession, preferences, holder, appState, sessionReturn, audio, screen,
                            studyReturn, studyFilter, studyTopic)
                    },
                    {
                        // Opening study from home discards the saved "study" state and resets both
                        // filter and topic to "all". The list therefore starts unfiltered instead
                        // of coming back as it was left.
                        holder.removeState("study")
                        setStudyFilter(studyFilter, "all")
                        setStudyTopic(studyTopic, "all")
                        navigate(audio, screen, studyReturn, "study")
                    },
                    { setLearningReturn(learningReturn, "home"); navigate(audio, screen, studyReturn, "interview") },
                    { setLearningReturn(learningReturn, "home"); navigate(audio, screen, studyReturn, "checklist") },
                    {
                        // A null learningKey makes the lookup in the "english" branch find no
                        // LearningKind, unless some entry's key is null, so the learning screen
                        // opens with none preselected.
                        setLearningKey(learningKey, null)
                        setLearningReturn(learningReturn, "home")
                        navigate(audio, screen, studyReturn, "english")
                    },
                    { setSessionReturn(sessionReturn, "home"); navigate(audio, screen, studyReturn, "session") },
                    { navigate(audio, screen, studyReturn, "news") },
                    { openExternal(audio, context, language, "https://community.example/") },
                )
                "practice" -> PracticeScreen(
                    readAppState(appState),
                    model.busy,
                    { mode, count -> startSession(mode, null, count) },
                    {
                        // Resuming a session from practice records "practice" as sessionReturn, so
                        // the session and result back actions navigate there. A practice start
                        // passes a null second argument and the count the user picked.
                        setSessionReturn(sessionReturn, "practice")
                        navigate(audio, screen, studyReturn, "session")
                    },
                    {
                        setLearningKey(learningKey, null)
                        setLearningReturn(learningReturn, "practice")
                        navigate(audio, screen, studyReturn, "english")
                    },
                    { setLearningReturn(learningReturn, "practice"); navigate(audio, screen, studyReturn, "interview") },
                    { setLearningReturn(learningReturn, "practice"); navigate(audio, screen, studyReturn, "companion") },
                )
                "companion" -> CompanionSetupScreen(
                    readAppState(appState), model.busy,
                    { startSession(SessionMode.COMPANION, null, it) },
                    { setSessionReturn(sessionReturn, "practice"); navigate(audio, screen, studyReturn, "session") })
                "study" -> holder.SaveableStateProvider("study") {
                    // SaveableStateProvider keeps the study screen's saveable state under the
                    // "study" key while other routes are shown. That is why the home and progress
                    // actions call removeState("study") when they want a fresh list.
                    StudyContent(studyFilter, selectedQuestionId, model, screen, studyReturn, audio, studyTopic,
                        appState)
                }
                "detail" -> {
                    // The question is looked up by the selected id on each composition. If no
                    // question matches, the branch draws nothing. Study and practice actions are
                    // disabled while either busy flag is set, and the last argument tells the
                    // screen whether a session is already running.
                    val question = readAppState(appState).allQuestions
                        .firstOrNull { it.id == readSelectedQuestionId(selectedQuestionId) }
                    if (question != null) DetailScreen(
                        question,
                        readAppState(appState).progress[question.id],
                        preferences,
                        audio,
                        { studyQuestion(model, question) },
                        { practiceQuestion(startSession, question) },
                        { openExternal(audio, context, language, it) },
                        model.busy || model.dataBusy,
                        readAppState(appState).activeSession != null,
                    )
                }
                "english" -> LearningScreen(
                    readAppState(appState),
                    audio,
                    model.busy,
                    { id, done, reviewed -> model.action { recordLearning(id, done, reviewed) } },
                    { navigate(audio, screen, studyReturn, readLearningReturn(learningReturn)) },
                    { openExternal(audio, context, language, it) },
                    LearningKind.entries.firstOrNull { it.key == readLearningKey(learningKey) },
                )
                "checklist" -> AppointmentScreen(readAppState(appState), model.busy, { id, checked ->
                        model.action { setChecklist(id, checked) } },
                    { openExternal(audio, context, language, it) })
                "interview" -> InterviewScreen(readAppState(appState), audio, model.busy, {
                            // Interview changes go through model.action. The learning action here
                            // records "home" as the return route, not "interview", so leaving that
                            // learning screen goes home.
                            model.action { _ -> startInterview(it) }
                        }, { id, action, rating -> model.action { interviewStep(id, action, rating) } },
                        { navigate(audio, screen, studyReturn, "home") },
                        { navigate(audio, screen, studyReturn, "practice") }, {
                            setLearningKey(learningKey, null)
                            setLearningReturn(learningReturn, "home")
                            navigate(audio, screen, studyReturn, "english")
                        }, { openExternal(audio, context, language, it) })
                "result" -> readAppState(appState).sessions
                    .firstOrNull { it.id == readSelectedSessionId(selectedSessionId) }?.let {
                            // The result route shows the session whose id is in selectedSessionId,
                            // and draws nothing if none matches. Its back action always navigates
                            // to "progress", whatever route opened it.
                            ResultScreen(it, language, {
                                navigate(audio, screen, studyReturn, "progress")
                            }, reviewSession, { url -> openExternal(audio, context, language, url) })
                        }
                "session" -> {
                        // With no active session, the selected session's result is shown, or
                        // latestResult if the id matches none. The when checks busy first, so a
                        // spinner wins over both. The placeholder page appears only when nothing
                        // is busy and there is no result at all.
                        val active = readAppState(appState).activeSession
                        if (active == null) {
                            val result = readAppState(appState).sessions
                                .firstOrNull { it.id == readSelectedSessionId(selectedSessionId) }
                                ?: readAppState(appState).latestResult
                            when {
                                model.busy -> Box(
                                    Modifier.fillMaxSize(),
                                    Alignment.Center,
                                ) { CircularProgressIndicator() }
                                result != null -> ResultScreen(
                                    result,
                                    language,
                                    { navigate(audio, screen, studyReturn, readSessionReturn(sessionReturn)) },
                                    reviewSession,
                                    { openExternal(audio, context, language, it) },
                                )
                                else -> Page {
                                    Title(
                                        tr(
                                            language,
                                            "Tu sesión está lista para comenzar",
                                            "Your session is ready to begin",
                                        ),
                                    )
                                    Primary(
                                        tr(
                                            language,
                                            "Volver a Inicio",
                                            "Return Home",
                                        ),
                                    ) { navigate(audio, screen, studyReturn, "home") }
                                }
                            }
                        } else {
                            // Keying on the session id and the current question id composes the
                            // session screen anew for each question. Remembered state from one
                            // question does not leak into the next.
                            key(active.id, active.currentQuestion?.id) {
                                // COMPANION sessions get their own screen, and its mode, start and
                                // grade callbacks go through the companion helpers. Every other
                                // mode uses SessionScreen. Both back actions read sessionReturn.
                                if (active.mode == SessionMode.COMPANION) CompanionSessionScreen(active,
                                    preferences, audio, model.busy,
                                    { companionMode(model, active, it) },
                                    { companionStart(model, active) },
                                    { grade, value -> companionGrade(audio, model, active, grade, value) },
                                    { navigate(audio, screen, studyReturn, readSessionReturn(sessionReturn)) },
                                    { openExternal(audio, context, language, it) })
                                else SessionScreen(active, preferences, audio, model.busy,
                                { id -> model.action { markTried(id) } },
                                { id -> model.action { reveal(id) } },
                                { id, grade, value ->
                                    audio.stop()
                                    // Audio is stopped before the grade is handed to model.action,
                                    // in the same click.
                                    model.action { answer(id, grade, value) }
                                },
                                { navigate(audio, screen, studyReturn, readSessionReturn(sessionReturn)) },
                                { openExternal(audio, context, language, it) })
                            }
                        }
                    }
                "progress" -> ProgressScreen(
                    readAppState(appState),
                    {
                        // Each progress action records "progress" as the origin where a return
                        // state exists before navigating. Settings and about both use that origin.
                        setSettingsReturn(settingsReturn, "progress")
                        navigate(audio, screen, studyReturn, "settings")
                    },
                    {
                        // The id chosen on the progress screen is stored before navigating,
                        // because the "result" branch looks the session up by selectedSessionId
                        // when it composes.
                        setSelectedSessionId(selectedSessionId, it)
                        navigate(audio, screen, studyReturn, "result")
                    },
                    {
                        setAboutReturn(aboutReturn, "progress")
                        navigate(audio, screen, studyReturn, "about")
                    },
                    {
                        // Opening a topic from progress clears the saved study state, sets that
                        // topic, and resets the filter to "all", so only the chosen topic narrows
                        // the list.
                        holder.removeState("study")
                        setStudyTopic(studyTopic, it)
                        setStudyFilter(studyFilter, "all")
                        navigate(audio, screen, studyReturn, "study")
                    },
                    {
                        // Storing the kind's key lets the "english" branch find that same
                        // LearningKind by key and open at it.
                        setLearningKey(learningKey, it.key)
                        setLearningReturn(learningReturn, "progress")
                        navigate(audio, screen, studyReturn, "english")
                    },
                )
                "news" -> NewsScreen(language) { openExternal(audio, context, language, it) }
                "profiles" -> ProfilesScreen(
                    readAppState(appState),
                    model.busy || model.dataBusy,
                    { alias -> model.action { createProfile(alias) } },
                    { id ->
                        audio.stop()
                        // Audio is stopped before switching profile and before deleting one. The
                        // profile list is disabled while either busy flag is set.
                        model.action { switchProfile(id) }
                    },
                    { id, alias -> model.action { renameProfile(id, alias) } },
                    { id ->
                        audio.stop()
                        model.action { deleteProfile(id) }
                    },
                )
                "settings" -> SettingsScreen(
                    preferences,
                    updatePreferences,
                    audio,
                    {
                        // About records "settings" as its origin. Backup and restore get the Box
                        // scope, their launchers and the model, and the whole settings screen is
                        // disabled while either busy flag is set.
                        setAboutReturn(aboutReturn, "settings")
                        navigate(audio, screen, studyReturn, "about")
                    },
                    { settingsDataAction(model, context, audio, screen, studyReturn) },
                    { openExternal(audio, context, language, it) },
                    { launchBackup(audio, this@Box, backupLauncher, model) },
                    { launchRestore(audio, this@Box, restoreLauncher, model) },
                    model.dataBusy || model.busy,
                )
                "about" -> AboutScreen(language) { openExternal(audio, context, language, it) }
            }
            }
            }
        }
        // The bottom bar appears only on top-level routes when the rail is not shown, so the two
        // never appear together. Routes that are not top level show neither.
        if (topLevel && !expanded) Surface(
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp,
        ) {
            // FlowRow wraps the items into rows. With compactText, five routes become rows of 2, 2
            // and 1. Otherwise they become rows of 4 and 1. Within each row, weight(1f) splits the
            // width evenly, so a lone last item spans the full width.
            FlowRow(
                Modifier
                    .fillMaxWidth()
                    .padding(6.dp),
                maxItemsInEachRow = if (compactText) 2 else 4,
            ) {
                // This loop uses the same shared index as the rail, so it has the same length
                // rule. Here taps go to chooseCategory and descriptions to describeCategory, where
                // the rail uses chooseListItem and describeListItem.
                navRoutes.forEachIndexed { index, item ->
                    Surface(
                        { chooseCategory(item, audio, screen, studyReturn) },
                        Modifier
                            .weight(1f)
                            .heightIn(min = 60.dp)
                            .semantics { describeCategory(item, screen, this) },
                        shape = RoundedCornerShape(16.dp),
                        color = if (currentScreen(screen) == item) MaterialTheme.colorScheme.primaryContainer
                        else MaterialTheme.colorScheme.surface,
                    ) {
                        Column(Modifier.padding(7.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Icon(
                                painterResource(navIcons[index]), null,
                                Modifier.size(24.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            // Labels may take two lines here, while the rail's labels have no line
                            // limit.
                            Text(navLabels[index], maxLines = 2,
                                style = MaterialTheme.typography.labelMedium,
                                textAlign = TextAlign.Center)
                        }
                    }
                }
            }
        }
    }
}

internal fun readAppState(state: State<AppState>) = state.value

private fun currentScreen(state: MutableState<String>) = state.value

private fun readSessionReturn(state: MutableState<String>) = state.value

private fun readLearningReturn(state: MutableState<String>) = state.value

private fun readLearningKey(state: MutableState<String?>) = state.value

private fun readSelectedSessionId(state: MutableState<String?>) = state.value

private fun readSelectedQuestionId(state: MutableState<String?>) = state.value

private fun setSessionReturn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setLearningReturn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setSettingsReturn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAboutReturn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setProfilesReturn(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setStudyFilter(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setStudyTopic(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setLearningKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setSelectedSessionId(state: MutableState<String?>, value: String?) {
    state.value = value
}

// The header's theme button saves the other theme.
private fun toggleTheme(update: (StudyPreferences) -> Unit, preferences: StudyPreferences, darkTheme: Boolean) =
    update(preferences.copy(theme = if (darkTheme) "light" else "dark"))

// The rail and the bottom bar both switch to the tapped route and mark the current one selected.
private fun chooseListItem(route: String, audio: LocalAudio, screen: MutableState<String>, studyReturn: MutableState<String>) =
    navigate(audio, screen, studyReturn, route)

private fun chooseCategory(route: String, audio: LocalAudio, screen: MutableState<String>, studyReturn: MutableState<String>) =
    navigate(audio, screen, studyReturn, route)

private fun describeListItem(route: String, screen: MutableState<String>, semantics: SemanticsPropertyReceiver) {
    semantics.selected = currentScreen(screen) == route
}

private fun describeCategory(route: String, screen: MutableState<String>, semantics: SemanticsPropertyReceiver) {
    semantics.selected = currentScreen(screen) == route
}

// Home's main action resumes the saved civics session, or starts one of the daily goal's length.
private fun homePractice(
    startSession: (SessionMode, List<String>?, Int) -> Unit,
    preferences: StudyPreferences,
    appState: State<AppState>,
    sessionReturn: MutableState<String>,
    audio: LocalAudio,
    screen: MutableState<String>,
    studyReturn: MutableState<String>,
) {
    if (readAppState(appState).activeSession == null) return startSession(SessionMode.PRACTICE, null, preferences.dailyGoal)
    setSessionReturn(sessionReturn, "home")
    navigate(audio, screen, studyReturn, "session")
}

// Home's review tile practises the questions HomePlan lists, or opens the study list on
// "review" when none are left.
private fun homeStudy(
    startSession: (SessionMode, List<String>?, Int) -> Unit,
    preferences: StudyPreferences,
    holder: SaveableStateHolder,
    appState: State<AppState>,
    sessionReturn: MutableState<String>,
    audio: LocalAudio,
    screen: MutableState<String>,
    studyReturn: MutableState<String>,
    studyFilter: MutableState<String>,
    studyTopic: MutableState<String>,
) {
    val ids = HomePlan.reviewQuestions(readAppState(appState), System.currentTimeMillis()).map { it.id }.take(preferences.dailyGoal)
    if (ids.isNotEmpty()) return startSession(SessionMode.PRACTICE, ids, ids.size)
    holder.removeState("study")
    setStudyFilter(studyFilter, "review")
    setStudyTopic(studyTopic, "all")
    setSessionReturn(sessionReturn, "home")
    navigate(audio, screen, studyReturn, "study")
}

// The study list; opening a question marks it seen and shows its detail.
@Composable
private fun StudyContent(
    studyFilter: MutableState<String>,
    selectedQuestionId: MutableState<String?>,
    model: StudyViewModel,
    screen: MutableState<String>,
    studyReturn: MutableState<String>,
    audio: LocalAudio,
    studyTopic: MutableState<String>,
    appState: State<AppState>,
) {
    StudyScreen(readAppState(appState), studyFilter.value, { setStudyFilter(studyFilter, it) }, { id ->
        selectedQuestionId.value = id
        model.action { MarkSeenAction(id).invoke(it) }
        navigate(audio, screen, studyReturn, "detail")
    }, studyTopic.value, { setStudyTopic(studyTopic, it) })
}

private fun studyQuestion(model: StudyViewModel, question: Question) = model.action { ToggleFavoriteAction(question).invoke(it) }

private fun practiceQuestion(startSession: (SessionMode, List<String>?, Int) -> Unit, question: Question) =
    startSession(SessionMode.PRACTICE, listOf(question.id), 1)

private fun companionMode(model: StudyViewModel, session: StudySession, helped: Boolean) = model.action { companionGuide(session, helped) }

private fun companionStart(model: StudyViewModel, session: StudySession) = model.action { markTriedQuestion(session) }

private fun companionGrade(audio: LocalAudio, model: StudyViewModel, session: StudySession, grade: Grade, value: Int) {
    audio.stop()
    model.action { answer(session, grade, value) }
}

// Clearing all data leads back to onboarding, and then to home.
private fun settingsDataAction(model: StudyViewModel, context: Context, audio: LocalAudio, screen: MutableState<String>, studyReturn: MutableState<String>) {
    model.action { clearEverything(context) }
    navigate(audio, screen, studyReturn, "home")
}

private fun launchBackup(audio: LocalAudio, scope: BoxScope, launcher: ManagedActivityResultLauncher<String, Uri?>, model: StudyViewModel) {
    audio.stop()
    try {
        launcher.launch("ciudadania-facil-backup.json")
    } catch (_: ActivityNotFoundException) {
        model.backupStatus = "picker"
    }
}

private fun launchRestore(audio: LocalAudio, scope: BoxScope, launcher: ManagedActivityResultLauncher<Array<String>, Uri?>, model: StudyViewModel) {
    audio.stop()
    try {
        launcher.launch(arrayOf("application/json"))
    } catch (_: ActivityNotFoundException) {
        model.backupStatus = "picker"
    }
}
