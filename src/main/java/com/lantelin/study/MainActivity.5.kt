/*
 * Chooses what the app shows from shared state: a spinner while loading, an error page if no
 * questions loaded, onboarding until it is marked complete, and otherwise the tabbed shell with
 * system back handling. After that main content, several dialogs are layered on top, each shown by
 * its own condition and not excluding the others: a review-versus-current-practice choice, an
 * other-bank notice, a save-error message, a blocking progress dialog while backup data is busy, a
 * restore confirmation and a backup-status message. The back-route states are read here to resolve
 * back presses and are passed to CitizenAppShell, navigate and startReview, so all of them use the
 * same return targets.
 */
package com.lantelin.study

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.ui.Note
import com.lantelin.study.ui.Onboarding
import com.lantelin.study.ui.Page
import com.lantelin.study.ui.Title
import com.lantelin.study.ui.tr
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Main content of the app: loading, onboarding, the tabbed shell, and the
// dialogs for review, backups and errors.
@Composable
private fun CitizenAppContent(
    preferences: StudyPreferences,
    route: MutableState<String>,
    studyBackRoute: MutableState<String>,
    audio: LocalAudio,
    sessionBackRoute: MutableState<String>,
    toolsBackRoute: MutableState<String>,
    aboutBackRoute: MutableState<String>,
    profilesBackRoute: MutableState<String>,
    settingsBackRoute: MutableState<String>,
    model: StudyViewModel,
    language: String,
    pendingReviewSessionId: MutableState<String?>,
    pendingReviewFocus: MutableState<String?>,
    showOtherBankNotice: MutableState<Boolean>,
    appState: State<AppState>,
    updatePreferences: (StudyPreferences) -> Unit,
    context: Context,
    enabled: Boolean,
    shellCallback: Function3<*, *, *, Unit>,
    shellState1: MutableState<*>,
    shellState2: MutableState<*>,
    shellState3: MutableState<*>,
    shellHandler: Function1<*, Unit>,
    reviewRequest: MutableState<*>,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    shellState4: MutableState<*>,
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
            // The onboarding's speech callback sends each text through speak with the current
            // audio, context and language.
            Onboarding(preferences, updatePreferences, audio) { text: String ->
                speak(audio, context, language, text)
            }
        }
    } else {
        // The handler is enabled only away from "home". On "home" the press is not intercepted, so
        // the platform's default back behaviour applies.
        BackHandler(route.value != "home") {
            // Each screen returns to the screen it was opened from.
            val target = when (route.value) {
                "english" -> toolsBackRoute.value
                "companion" -> toolsBackRoute.value
                "detail" -> "study"
                "profiles" -> profilesBackRoute.value
                "result" -> "progress"
                "about" -> aboutBackRoute.value
                "study" -> studyBackRoute.value
                "checklist" -> toolsBackRoute.value
                "interview" -> toolsBackRoute.value
                "settings" -> settingsBackRoute.value
                "session" -> sessionBackRoute.value
                else -> "home"
            }
            // For example, back from "detail" always goes to "study" and from "result" always to
            // "progress", while "english", "companion", "checklist" and "interview" return to
            // whatever toolsBackRoute holds. Unlisted routes such as "practice" or "progress"
            // return to "home".
            navigate(audio, route, studyBackRoute, target)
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
            // Every argument is positional, so the order must match CitizenAppShell's parameter
            // list exactly. The star-projected callbacks and states are passed through unchanged.
            CitizenAppShell(
                showTabs, context, updatePreferences, preferences, enabled, model, profilesBackRoute,
                route, studyBackRoute, audio, settingsBackRoute, language, appState, tabs, tabIcons,
                tabLabels, sessionBackRoute, shellCallback, holder, shellState1, shellState2,
                toolsBackRoute, shellState3, shellHandler, reviewRequest, aboutBackRoute,
                exportLauncher, importLauncher, shellState4,
            )
        }
    }

    // Both pending values must be non-null, so clearing either one hides the dialog.
    if (pendingReviewSessionId.value != null && pendingReviewFocus.value != null) {
        // Dismissing only clears the pending values. The "Continue current practice" button also
        // clears them, sets sessionBackRoute to "progress" and navigates to "session", so back
        // from that session returns to the progress tab.
        AlertDialog(
            onDismissRequest = {
                pendingReviewSessionId.value = null
                pendingReviewFocus.value = null
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val sessionId = pendingReviewSessionId.value
                        if (sessionId != null) {
                            // The session id is read into a local and checked again at click time,
                            // because the state may have changed since this dialog was composed.
                            // startReview receives the pending states themselves as well as the
                            // current focus value.
                            startReview(
                                model, reviewRequest, sessionBackRoute, pendingReviewSessionId,
                                pendingReviewFocus, audio, route, studyBackRoute, sessionId,
                                pendingReviewFocus.value,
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
                        pendingReviewSessionId.value = null
                        pendingReviewFocus.value = null
                        sessionBackRoute.value = "progress"
                        navigate(audio, route, studyBackRoute, "session")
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

    // Both dismissing and OK run clearError through model.action, so the dialog stays until the
    // model clears the error.
    if (appState.value.error != null) {
        AlertDialog(
            onDismissRequest = { model.action { clearError() } },
            confirmButton = {
                TextButton(onClick = { model.action { clearError() } }) {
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
        // Dismissing and Cancel both call cancelImport, and only Restore calls confirmImport.
        AlertDialog(
            onDismissRequest = model::cancelImport,
            confirmButton = {
                TextButton(onClick = model::confirmImport) {
                    Text(tr(language, "Restaurar", "Restore"))
                }
            },
            dismissButton = {
                TextButton(onClick = model::cancelImport) {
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
        // Both dismissing and OK call clearBackupStatus, which hides this dialog once the status
        // becomes null.
        AlertDialog(
            onDismissRequest = model::clearBackupStatus,
            confirmButton = {
                TextButton(onClick = model::clearBackupStatus) {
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
