/*
 * Draws a three-tab settings screen, a dialog that confirms a backup restore by showing the
 * backup's counts, and a simple status dialog. SettingsScreen keeps only the selected tab as local
 * state. Every other change goes out through callbacks: preference edits, delete, export, import,
 * voice pack events and dialog dismissal. The caller applies them and passes new values back in as
 * parameters. Each visible label passes a Spanish and an English text to tr along with language.
 * The restore dialog composes nothing until the caller supplies a non-null preview.
 */
package com.lantelin.study

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.data.BackupPreview
import com.lantelin.study.ui.tr

private enum class SettingsTab { APPEARANCE, SOUND, BACKUP }

@Composable
private fun SettingsScreen(
    preferences: StudyPreferences,
    onChange: (StudyPreferences) -> Unit,
    onDelete: (String) -> Unit,
    language: String,
    onExport: () -> Unit,
    onImportFile: () -> Unit,
    onBack: () -> Unit,
    onVoicePackStatus: (String) -> Unit,
    onVoicePackReady: () -> Unit,
    onVoicePackRemoved: () -> Unit,
    voicePackReady: Boolean,
    voicePackStatus: String?,
    downloadedVoicePack: ByteArray?,
    statusDialog: Pair<String, String>?,
    onDismissStatusDialog: () -> Unit
) {
    // remember keeps the tab across recompositions, but the screen starts on APPEARANCE each time
    // it enters composition.
    var tab by remember { mutableStateOf(SettingsTab.APPEARANCE) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        NavigationBar {
            // Each item's selected flag compares against the same tab value, so only one item
            // shows as selected at a time.
            NavigationBarItem(selected = tab == SettingsTab.APPEARANCE, onClick = {
                tab = SettingsTab.APPEARANCE
            }, icon = { AppIcon("settings") }, label = { Text(tr(language, "Apariencia", "Appearance")) })
            NavigationBarItem(selected = tab == SettingsTab.SOUND, onClick = {
                tab = SettingsTab.SOUND
            }, icon = { AppIcon("voice") }, label = { Text(tr(language, "Sonido", "Sound")) })
            NavigationBarItem(selected = tab == SettingsTab.BACKUP, onClick = {
                tab = SettingsTab.BACKUP
            }, icon = { AppIcon("folder") }, label = { Text(tr(language, "Copia", "Backup")) })
        }
        // The when covers every SettingsTab value, so exactly one tab's content is composed and
        // the others leave composition.
        when (tab) {
            SettingsTab.APPEARANCE -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Card {
                    Column(
                        Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Text(
                            tr(language, "Apariencia", "Appearance"),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold
                        )
                        // The switch is on only when currentTheme(preferences.theme) returns
                        // "light". Toggling writes the plain string "light" or "dark", so any
                        // other theme value stored before is replaced.
                        SwitchOption(
                            tr(language, "Tema claro", "Light theme"),
                            currentTheme(preferences.theme) == "light"
                        ) { onChange(preferences.copy(theme = if (it) "light" else "dark")) }
                        // copy changes only showEnglish and keeps every other preference; nothing
                        // is saved here unless the onChange handler saves it.
                        SwitchOption(
                            tr(language, "Mostrar términos en inglés", "Show English terms"),
                            preferences.showEnglish
                        ) { onChange(preferences.copy(showEnglish = it)) }
                    }
                }
                // Pressing the button passes the fixed key "all" to onDelete; what gets erased is
                // up to the caller.
                DangerButton(
                    tr(
                        language,
                        "Borrar toda la información",
                        "Erase all information"
                    ), {
                        // The second argument is a lambda that yields an English string only when
                        // language is exactly "en", and null for any other language value.
                        if (language == "en") {
                            "Delete all history"
                        } else {
                            null
                        }
                    }) { onDelete("all") }
            }

            // Sound settings get the voice pack callbacks and the current pack state. The ready
            // flag, status text and downloaded bytes all come back from the caller, not from state
            // held here.
            SettingsTab.SOUND -> SoundSettings(
                preferences,
                onChange,
                language,
                onStatusChange = onVoicePackStatus,
                onVoicePackInstalled = onVoicePackReady,
                onVoicePackRemoved = onVoicePackRemoved,
                voicePackReady = voicePackReady,
                installedVoicePackStatus = voicePackStatus,
                downloadedPack = downloadedVoicePack
            )

            // The backup tab does no file work itself; both buttons only invoke onExport or
            // onImportFile.
            SettingsTab.BACKUP -> Card {
                Column(
                    Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        tr(language, "Guardar en mis archivos", "Save in my files"),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        tr(
                            language,
                            "Los respaldos contienen todos los perfiles, sesiones, favoritos, configuración y progreso. Guárdalos en Archivos, Drive, una SD o otra ubicación recomendada por Android.",
                            "Backups include every profile, session, favorite, setting and the saved study progress. Store them in Files, Drive, an SD card or another Android-approved location."
                        ), color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The primary filled button is the export action. The outlined button below it
                    // is the restore action.
                    Button(
                        onClick = onExport,
                        modifier = Modifier.fillMaxWidth(),
                        shape = CircleShape
                    ) {
                        AppIcon("download")
                        Spacer(Modifier.width(8.dp))
                        Text(
                            tr(
                                language,
                                "Guardar copia de todos los perfiles",
                                "Save a backup of every profile"
                            )
                        )
                    }
                    OutlinedButton(
                        onClick = onImportFile,
                        modifier = Modifier.fillMaxWidth(),
                        shape = CircleShape
                    ) {
                        AppIcon("open")
                        Spacer(Modifier.width(8.dp))
                        Text(tr(language, "Restaurar desde un archivo", "Restore from a file"))
                    }
                }
            }
        }
        // BackHandler is registered while SettingsScreen is composed, so a system back press calls
        // onBack instead of the default back behaviour.
        BackHandler(onBack = onBack)
    }
    // The Pair is destructured as title then text. The dialog sits outside the Column and stays up
    // until the caller sets statusDialog back to null. Both the button and an outside dismiss call
    // the same callback.
    statusDialog?.let { (title, text) ->
        AlertDialog(
            onDismissRequest = onDismissStatusDialog,
            confirmButton = {
                Button(
                    onClick = onDismissStatusDialog,
                    shape = CircleShape
                ) {
                    Text(tr(language, "Entendido", "Got it"))
                }
            },
            title = { Text(title) },
            text = { Text(text) }
        )
    }
}

@Composable
private fun BackupConfirmDialog(
    language: String,
    preview: BackupPreview?,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // A null preview returns before any dialog is built, so the caller opens the dialog just by
    // supplying a preview.
    if (preview == null) return
    // Tapping outside or pressing back calls onDismiss; only the danger button calls onConfirm.
    // The date shown is createdAt.take(10), the first ten characters, and a shorter string passes
    // through whole.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            DangerButton(
                tr(language, "Reemplazar y restaurar", "Replace and restore"),
            ) { onConfirm() }
        },
        title = { Text(tr(language, "Confirmar restauración", "Confirm restore")) },
        text = {
            backupPreviewContent(language, preview.createdAt.take(10), preview)
        })
}

@Composable
private fun backupPreviewContent(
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
        // The date arrives already cut to at most ten characters by BackupConfirmDialog and is
        // inserted unchanged.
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

/**
 * StatusDialog matches the dialog built inline in SettingsScreen but takes title and text as
 * separate parameters.
 */
@Composable
private fun StatusDialog(language: String, title: String, text: String, onDismiss: () -> Unit) {
    // Both the confirm button and dismissing from outside call onDismiss, so the caller must clear
    // whatever state shows this dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                shape = CircleShape,
                onClick = onDismiss,
            ) { Text(tr(language, "Entendido", "Got it")) }
        },
        title = { Text(title) },
        text = { Text(text) })
}
