/*
 * Renders the local profile manager: a list of profiles with the active one first, actions to
 * switch, edit or add one, plus an editor dialog and a delete confirmation dialog. Three saveable
 * state values decide what is shown: editorId opens the editor (null means closed, "new" means
 * create mode, anything else is the id being edited), draftName holds the typed name, and
 * confirmDeleteId opens the delete dialog. No data is changed here; every change goes out through
 * the create, select, rename and delete callbacks. While busy is true, every action button is
 * disabled and neither dialog closes on an outside tap.
 */
package com.lantelin.study.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.lantelin.study.R
import com.lantelin.study.core.AppState
import com.lantelin.study.core.LocalProfile
import com.lantelin.study.core.LocalProfiles

/**
 * A blank alias (empty or only spaces) shows as the localized default name, and that default also
 * takes part in the duplicate check. In English, typing "my profile" clashes with another profile
 * whose alias is blank.
 */
internal fun profileName(profile: LocalProfile, lang: String): String =
    profile.alias.ifBlank { tr(lang, "Mi perfil", "My profile") }

@Composable
internal fun ProfilesScreen(
    state: AppState,
    busy: Boolean,
    create: (String) -> Unit,
    select: (String) -> Unit,
    rename: (String, String) -> Unit,
    delete: (String) -> Unit,
) {
    val lang = state.preferences.language
    // rememberSaveable keeps the open dialog and the draft text across configuration changes such
    // as rotation.
    var editorId by rememberSaveable { mutableStateOf<String?>(null) }
    var draftName by rememberSaveable { mutableStateOf("") }
    var confirmDeleteId by rememberSaveable { mutableStateOf<String?>(null) }
    // This is null in create mode or when the edited id is no longer in the list, and then the
    // delete action is hidden.
    val editingProfile = state.profiles.firstOrNull { it.id == editorId }
    // The profile being edited is left out, so saving its current name is not flagged as a
    // duplicate. Names are compared trimmed and ignoring case, so a draft of " Ana " matches an
    // existing "ana".
    val duplicateName = state.profiles.any {
        it.id != editorId && profileName(it, lang).trim().equals(draftName.trim(), ignoreCase = true)
    }
    val isCreate = editorId == "new"

    Page {
        Title(
            tr(lang, "Cada persona, su progreso", "Each person, their own progress"),
            tr(lang,
                "Comparte el teléfono sin mezclar los avances.",
                "Share this phone while keeping progress separate.")
        )
        // Booleans sort false before true, so sorting descending puts the active profile first.
        // The sort is stable, so the other profiles keep their stored order.
        state.profiles
            .sortedByDescending { it.id == state.preferences.activeProfileId }
            .forEach { profile ->
            val active = profile.id == state.preferences.activeProfileId
            val name = profileName(profile, lang)
            Panel(active = active) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Icon(
                        painterResource(if (active) R.drawable.ic_check else R.drawable.ic_person),
                        null,
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Text(
                        name,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium
                    )
                    if (active) Tag(tr(lang, "En uso", "In use"))
                }
                if (active) {
                    Note(
                        tr(lang,
                            "Aquí se guardan tus prácticas, favoritas, entrevistas y la lista de tu cita.",
                            "Your practice, favorites, interviews and appointment checklist are saved here.")
                    )
                }
                // Switching is offered only for profiles that are not already active.
                if (!active) {
                    Primary(
                        tr(lang, "Usar perfil: $name", "Use profile: $name"),
                        enabled = !busy
                    ) {
                        select(profile.id)
                    }
                }
                // The draft starts from the raw alias, not the displayed name, so a blank alias
                // opens as an empty field rather than the default name.
                TextButton(
                    onClick = {
                        draftName = profile.alias
                        editorId = profile.id
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) {
                    Text(tr(lang, "Editar perfil: $name", "Edit profile: $name"))
                }
            }
        }
        // At five profiles or more, the add action is replaced by a note about the limit.
        if (state.profiles.size < LocalProfiles.MAX_PROFILES) {
            Secondary(
                tr(lang, "Añadir perfil", "Add profile"),
                enabled = !busy
            ) {
                // The draft is cleared first so create mode never shows a name left over from an
                // earlier edit.
                draftName = ""
                editorId = "new"
            }
        } else {
            Note(tr(lang,
                "Puedes tener hasta 5 perfiles en este teléfono.",
                "You can keep up to 5 profiles on this phone."))
        }
        Disclosure(tr(lang, "Cómo funcionan los perfiles", "How profiles work"), lang) {
            Note(tr(lang,
                "Son opcionales y están solo en este teléfono. Solo necesitas un nombre o apodo. Quien use la app puede cambiar de perfil y ver su progreso.",
                "They are optional and stay on this phone. All you need is a name or nickname. Anyone using the app can switch profiles and see their progress."))
            Note(tr(lang,
                "El banco elegido, los idiomas, el objetivo y el diseño se comparten. Las copias de seguridad incluyen todos los perfiles.",
                "Test selection, languages, goal and display settings are shared. Backups include all profiles."))
        }
    }

    if (editorId != null) {
        // Tapping outside or pressing back does nothing while busy, so the dialog stays open until
        // the pending work finishes.
        AlertDialog(
            onDismissRequest = { if (!busy) editorId = null },
            title = {
                Text(
                    tr(lang,
                        if (isCreate) "Nuevo perfil" else "Editar perfil",
                        if (isCreate) "New profile" else "Edit profile")
                )
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    // Typed or pasted text is cut to its first 30 characters. The counter shows
                    // the untrimmed length, so surrounding spaces count toward it.
                    OutlinedTextField(
                        value = draftName,
                        onValueChange = { draftName = it.take(LocalProfiles.MAX_ALIAS_LENGTH) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(tr(lang, "Nombre o apodo", "Name or nickname")) },
                        supportingText = {
                            Text(
                                if (duplicateName) tr(lang,
                                    "Ese nombre ya está en uso.",
                                    "This name is already in use.")
                                else "${draftName.length}/${LocalProfiles.MAX_ALIAS_LENGTH}"
                            )
                        },
                        isError = duplicateName,
                        singleLine = true,
                        enabled = !busy
                    )
                    // Delete appears only when editing an existing profile and more than one
                    // profile exists, so the last profile cannot be removed from this dialog.
                    editingProfile?.let { current ->
                        if (state.profiles.size > 1) {
                            // The editor is closed before the confirmation opens, so only one
                            // dialog is on screen at a time.
                            TextButton(
                                onClick = {
                                    editorId = null
                                    confirmDeleteId = current.id
                                },
                                enabled = !busy,
                                modifier = Modifier.heightIn(min = 48.dp),
                            ) {
                                Text(
                                    tr(lang, "Eliminar perfil: ${profileName(current, lang)}", "Delete profile: ${profileName(current, lang)}"),
                                    color = MaterialTheme.colorScheme.error
                                )
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val id = editorId
                        editorId = null
                        if (id == "new") {
                            // The id is read into a local value before editorId is cleared. The
                            // trimmed name is what the duplicate and empty checks validated, so
                            // create and rename get the same form. The confirm button stays
                            // disabled while busy, while the name is a duplicate, or while the
                            // trimmed name is empty.
                            create(draftName.trim())
                        } else if (id != null) {
                            rename(id, draftName.trim())
                        }
                    },
                    enabled = !busy && !duplicateName && draftName.trim().isNotEmpty()
                ) {
                    Text(
                        tr(lang,
                            if (isCreate) "Crear perfil" else "Guardar nombre",
                            if (isCreate) "Create profile" else "Save name")
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { editorId = null }, enabled = !busy) {
                    Text(tr(lang, "Cancelar", "Cancel"))
                }
            }
        )
    }

    // If the stored id no longer matches any profile, no dialog is drawn, but confirmDeleteId
    // stays set until it is changed elsewhere.
    confirmDeleteId?.let { id ->
        val profile = state.profiles.firstOrNull { it.id == id } ?: return@let
        // Confirming clears confirmDeleteId before calling delete, so the dialog closes even
        // though removing the profile is left to the callback.
        AlertDialog(
            onDismissRequest = { if (!busy) confirmDeleteId = null },
            title = {
                Text(
                    tr(lang,
                        "¿Eliminar a ${profileName(profile, lang)}?",
                        "Delete ${profileName(profile, lang)}?")
                )
            },
            text = {
                Text(
                    tr(lang,
                        "Se borrarán los avances y prácticas de este perfil en el teléfono. Los demás perfiles se conservan. Esta acción no se puede deshacer. Puedes exportar una copia desde Ajustes antes de continuar.",
                        "This profile’s progress and practices will be deleted from this phone. Other profiles are kept. This cannot be undone. You can export a backup in Settings before continuing.")
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDeleteId = null
                        delete(profile.id)
                    },
                    enabled = !busy
                ) {
                    Text(
                        tr(lang, "Eliminar perfil", "Delete profile"),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDeleteId = null }, enabled = !busy) {
                    Text(tr(lang, "Cancelar", "Cancel"))
                }
            }
        )
    }
}
