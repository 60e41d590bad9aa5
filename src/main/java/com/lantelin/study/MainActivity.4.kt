/*
 * Holds the screen-navigation and session-start logic driven by Compose state holders passed in as
 * arguments. The small read helpers return a holder's current value. `navigate` switches the
 * current screen and may adjust the tab first. `openExternal` opens vetted https links in a
 * browser. A picked study session goes through `onStudySessionPicked`, which either flags a bank
 * switch, parks the pick alongside the active session's id, or calls `startReview`. `startReview`
 * clears the pending ids, asks the model to start the review, then navigates to "session".
 */
package com.lantelin.study

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.core.StudySession
import com.lantelin.study.ui.tr

private fun readScreen(state: MutableState<String>) = state.value

private fun readText5(state: MutableState<String>) = state.value

private fun readText8(state: MutableState<String>) = state.value

private fun readSection(state: MutableState<String>) = state.value

private fun readText14(state: MutableState<String>) = state.value

private fun readText17(state: MutableState<String>) = state.value

private fun readTab(state: MutableState<String>) = state.value

private fun readText23(state: MutableState<String>) = state.value

private fun readText26(state: MutableState<String>) = state.value

private fun readText29(state: MutableState<String>) = state.value

private fun readText32(state: MutableState<String>) = state.value

private fun readPendingId(state: MutableState<String?>) = state.value

private fun readSourceId(state: MutableState<String?>) = state.value

private fun readReplaceId(state: MutableState<String?>) = state.value

private fun readFlag(state: MutableState<Boolean>) = state.value

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readIntState(state: MutableIntState) = state.intValue

private fun navigate(
    audio: LocalAudio,
    currentScreen: MutableState<String>,
    tab: MutableState<String>,
    next: String
) {
    // Asking for the screen already shown does nothing, so audio keeps playing.
    if (next == readScreen(currentScreen)) return
    if (next == "study") {
        // The tab is left alone when leaving detail, session, profiles or settings. Otherwise it
        // becomes "progress" when coming from "progress" and "home" from any other screen, for
        // example "home" when coming from "study" itself is impossible since that returns above.
        if (readScreen(currentScreen) !in listOf("detail", "session", "profiles", "settings")) {
            setTab(tab, if (readScreen(currentScreen) == "progress") "progress" else "home")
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
    pendingId: MutableState<String?>,
    section: MutableState<String>,
    pendingSourceId: MutableState<String?>,
    pendingReplaceId: MutableState<String?>,
    audio: LocalAudio,
    screen: MutableState<String>,
    tab: MutableState<String>,
    sourceId: String,
    replaceId: String? = null
) {
    // While either busy flag is set, nothing is cleared or started.
    if (model.busy || model.dataBusy) return
    setPendingId(pendingId, null)
    setSection(section, "progress")
    setSourceId(pendingSourceId, null)
    setReplaceId(pendingReplaceId, null)
    // Pending ids are cleared before the model action, and navigation to "session" follows it.
    model.action { it.startReview(sourceId, replaceId) }
    navigate(audio, screen, tab, "session")
}

private fun onStudySessionPicked(
    model: StudyViewModel,
    audio: LocalAudio,
    snapshot: StudyPreferences,
    switchBankRequest: MutableState<Boolean>,
    state: State<AppState>,
    pendingSourceId: MutableState<String?>,
    pendingReplaceId: MutableState<String?>,
    pendingId: MutableState<String?>,
    section: MutableState<String>,
    screen: MutableState<String>,
    tab: MutableState<String>,
    source: StudySession
) {
    if (model.busy || model.dataBusy) return
    audio.stop()
    // A session saved under a different bank or special6520 setting is not started; only the
    // switch request flag is raised.
    if (source.bankVersion != snapshot.bank ||
        source.special6520 != snapshot.special6520
    ) {
        setFlag(switchBankRequest, true)
        return
    }
    // With a session already active, the pick is held as a source id plus the active session's id
    // to replace, and nothing starts yet.
    if (appState(state).activeSession != null) {
        setSourceId(pendingSourceId, source.id)
        setReplaceId(pendingReplaceId, appState(state).activeSession?.id)
        return
    }
    // No replace id is passed here, so it defaults to null.
    startReview(
        model,
        pendingId,
        section,
        pendingSourceId,
        pendingReplaceId,
        audio,
        screen,
        tab,
        source.id
    )
}
