/*
 * Builds three Compose screens for the study app: a progress summary, a settings page and an about
 * page, plus a private button that shares the app installer. The screens only read the AppState or
 * StudyPreferences they are given. Every change goes back through callbacks such as save, clear,
 * open or result, so the caller owns persistence and navigation. All three screens use the same
 * layout helpers (Page, Panel, Disclosure, Note, LineAction) and pass the language code into each
 * text choice. The settings screen also drives the LocalAudio it receives and stops playback
 * before actions that switch language or touch stored data.
 */
package com.lantelin.study.ui

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lantelin.study.R
import com.lantelin.study.audio.AudioStatus
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.AppState
import com.lantelin.study.core.ExamRules
import com.lantelin.study.core.LearningKind
import com.lantelin.study.core.Outcome
import com.lantelin.study.core.PreparationCatalog
import com.lantelin.study.core.SessionMode
import com.lantelin.study.core.StudyInsights
import com.lantelin.study.core.StudyPreferences
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Shows practice totals, per-topic and English cards, interview preparation counts and the newest
 * completed civics sessions. Tapping a topic card reports its topicId through studyTopic. Tapping
 * an English card reports its kind through studyEnglish. Tapping a session reports its id through
 * result. settings and about are plain navigation callbacks with no argument.
 */
@Composable
fun ProgressScreen(
    state: AppState,
    settings: () -> Unit,
    result: (String) -> Unit,
    about: () -> Unit,
    studyTopic: (String) -> Unit = {},
    studyEnglish: (LearningKind) -> Unit = {},
) {
    val preferences = state.preferences
    val lang = preferences.language
    // Topic insights are recomputed on every recomposition using the current clock. Anything
    // StudyInsights derives from time therefore reflects the moment the screen is drawn, not the
    // moment the state was loaded.
    val topics = StudyInsights.topics(state, System.currentTimeMillis())
    // English insights come from learningProgress alone and ignore the selected civics bank. This
    // matches the note further down saying English progress survives a bank change.
    val english = StudyInsights.english(state.learningProgress)
    // Completed civics sessions of the current bank, newest first
    val completed = state.sessions
        .filter { it.bankVersion == preferences.bank && it.special6520 == preferences.special6520 && it.completed && it.outcome != Outcome.CANCELLED }
        .sortedByDescending { it.completedAt ?: it.startedAt }
    // The completed list above keeps only sessions whose bankVersion and special6520 both match
    // the current preferences, that are marked completed, and that are not CANCELLED. Sessions
    // from other banks stay in state but are left out here. A session with no completedAt is
    // sorted by its startedAt instead.
    Page {
        Title(
            tr(lang, "Tu progreso", "Your progress"),
            tr(lang, "Encuentra tu próximo paso.", "Find your next step."),
        )
        // The tag uses the same bank and special6520 pair as the session filter, so the label
        // names the data the metrics below are drawn from.
        Tag(bankLabel(preferences.bank, preferences.special6520, lang))
        Panel(accent = true) {
            // Both numbers are sums over all topic insights. For example, topics at 12/20 and 5/18
            // show 17/38.
            Metric(tr(lang, "Preguntas practicadas", "Questions practiced"), "${topics.sumOf { it.practiced }}/${topics.sumOf { it.total }}")
            // This is a plain count summed across topics, not a ratio, so no total is shown next
            // to it.
            Metric(
                tr(lang, "Aciertos sin ayuda en el último intento", "Latest attempt correct without help"),
                topics.sumOf { it.independentLastAttempt }.toString(),
            )
            Metric(tr(lang, "Consolidadas", "Consolidated through review"), topics.sumOf { it.consolidated }.toString())
            // The count comes from the filtered completed list, so it covers only the current bank
            // and excludes cancelled sessions.
            Metric(tr(lang, "Sesiones completadas", "Sessions completed"), completed.size.toString())
        }
        Section(tr(lang, "Cívica por tema", "Civics by topic")) {
            Note(
                tr(
                    lang,
                    "Las barras muestran cuánto has practicado. No indican si aprobarás el examen.",
                    "Bars show how much you have practiced. They do not predict passing the test.",
                ),
            )
            // Each card's click passes that card's own topicId, leaving the caller to decide where
            // topic study starts.
            topics.forEach { TopicInsightCard(it, lang) { studyTopic(it.topicId) } }
        }
        Disclosure(tr(lang, "Cómo se mide el progreso", "How progress is measured"), lang) {
            Note(
                tr(
                    lang,
                    "Ver una respuesta no cuenta como un acierto. «Por repasar» incluye intentos con ayuda, sin evaluar, con errores, pendientes por fecha o con contenido actualizado. Los datos que requieren verificación no cuentan como aciertos.",
                    "Viewing an answer is not a correct response. ‘To review’ includes assisted, unassessed, incorrect, due or outdated-content attempts. Answers requiring verification never count as correct.",
                ),
            )
            Note(
                tr(
                    lang,
                    "Una pregunta se consolida tras 3 recuperaciones correctas sin ayuda en sesiones distintas. Aquí también se exige que el último intento sea correcto y corresponda al contenido actual. Es una medida educativa de la app, no de USCIS.",
                    "A question is consolidated after 3 correct independent recalls in separate sessions. Here its latest attempt must also be correct and match the current content. This is an app learning measure, not a USCIS standard.",
                ),
            )
            // Viewed is shown against the same total as practiced, so a reader can compare
            // questions only seen with questions actually answered.
            Metric(tr(lang, "Preguntas vistas", "Questions viewed"), "${topics.sumOf { it.viewed }}/${topics.sumOf { it.total }}")
        }
        // The English totals sit in the disclosure header itself, so they stay visible while the
        // section is collapsed.
        Disclosure(
            tr(
                lang,
                "Inglés · ${english.sumOf { it.practiced }}/${english.sumOf { it.total }} practicados",
                "English · ${english.sumOf { it.practiced }}/${english.sumOf { it.total }} practiced",
            ),
            lang,
        ) {
            Note(
                tr(
                    lang,
                    "«Por reforzar» son ejercicios practicados sin ningún acierto sin ayuda registrado. Estos avances son autoevaluaciones y se conservan al cambiar de banco cívico.",
                    "‘To reinforce’ means practiced exercises with no recorded independent correct response. Progress is self-assessed and is kept when you change civics banks.",
                ),
            )
            // Each card reports its own LearningKind, so the caller can open practice for that
            // kind of exercise.
            english.forEach { EnglishInsightCard(it, lang) { studyEnglish(it.kind) } }
        }
        Disclosure(tr(lang, "Entrevista y cita", "Interview and appointment"), lang) {
            // Counts every stored interview history entry, with no bank filter applied.
            Metric(tr(lang, "Entrevistas recientes completadas", "Recent completed interviews"), state.preparation.history.size.toString())
            // Compares the number of checked entries with the full catalog checklist size, for
            // example 4/9.
            Metric(
                tr(lang, "Puntos de la cita revisados", "Appointment items reviewed"),
                "${state.preparation.checked.size}/${PreparationCatalog.checklist.size}",
            )
            // The saved index is zero-based, so it is shown plus one: index 0 reads as step 1.
            // Nothing appears when no interview is saved.
            state.preparation.interview?.let {
                Note(tr(lang, "Entrevista guardada en el paso ${it.index + 1}.", "Interview saved at step ${it.index + 1}."))
            }
            // Only the first history entry gets detailed metrics. Nothing is drawn when the
            // history is empty.
            state.preparation.history.firstOrNull()?.let { InterviewMetrics(it, lang) }
            Note(
                tr(
                    lang,
                    "La entrevista refleja tu autoevaluación, no una calificación oficial.",
                    "Interview practice reflects your self-assessment, not an official score.",
                ),
            )
        }
        // The header shows the full count, while the list below is capped at twenty rows.
        Disclosure(tr(lang, "Sesiones cívicas recientes · ${completed.size}", "Recent civics sessions · ${completed.size}"), lang) {
            // The empty-state note appears only when no session passed the filter. The loop below
            // then draws nothing.
            if (completed.isEmpty()) {
                Note(
                    tr(
                        lang,
                        "Tus resultados aparecerán después de completar una práctica.",
                        "Your results will appear after you complete a practice session.",
                    ),
                )
            }
            // The date uses the same completedAt-or-startedAt key as the sort and is formatted in
            // the device's time zone. For example, epoch 0 in a UTC zone prints 01/01/1970 ·
            // 00:00.
            completed.take(20).forEach { session ->
                val date = DateTimeFormatter.ofPattern("MM/dd/yyyy · HH:mm").format(
                    Instant.ofEpochMilli(session.completedAt ?: session.startedAt)
                        .atZone(ZoneId.systemDefault()),
                )
                // MOCK and COMPANION sessions get their own labels, and any other mode falls back
                // to guided practice. The subtitle puts correctCount over the number of attempts,
                // for example 7/10 without help.
                LineAction(
                    R.drawable.ic_progress,
                    tr(
                        lang,
                        when (session.mode) {
                            SessionMode.MOCK -> "Simulacro oral"
                            SessionMode.COMPANION -> "Con acompañante"
                            else -> "Práctica guiada"
                        },
                        when (session.mode) {
                            SessionMode.MOCK -> "Oral simulation"
                            SessionMode.COMPANION -> "With a partner"
                            else -> "Guided practice"
                        },
                    ),
                    "$date · ${session.correctCount}/${session.attempts.size} ${tr(lang, "sin ayuda", "without help")}",
                ) { result(session.id) }
            }
        }
        // Navigates to settings through the callback without passing any data.
        LineAction(
            R.drawable.ic_settings,
            tr(lang, "Ajustes y datos", "Settings and data"),
            tr(lang, "Idioma, banco, voz y accesibilidad", "Language, bank, voice and accessibility"),
            settings,
        )
        // Opens the about screen through the about callback.
        LineAction(
            R.drawable.ic_study,
            tr(lang, "Fuentes, privacidad y ayuda", "Sources, privacy and help"),
            tr(lang, "Ciudadanía Fácil · NewsPortal.example", "Ciudadanía Fácil · NewsPortal.example"),
            about,
        )
    }
}

/**
 * Each control saves a copy of preferences with one field changed. The UI therefore shows the new
 * value only once the caller passes the updated preferences back in. While dataBusy is true,
 * export, restore and delete are disabled.
 */
@Composable
fun SettingsScreen(
    preferences: StudyPreferences,
    save: (StudyPreferences) -> Unit,
    audio: LocalAudio,
    about: () -> Unit,
    clear: () -> Unit,
    open: (String) -> Unit,
    exportBackup: () -> Unit = {},
    importBackup: () -> Unit = {},
    dataBusy: Boolean = false,
) {
    val lang = preferences.language
    // rememberSaveable keeps the bank panel and the delete dialog flags across configuration
    // changes and saved-state restoration.
    var bankOpen by rememberSaveable { mutableStateOf(false) }
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    // Keyed on the saved speechRate. While the user drags, rate holds the unsaved value. Whenever
    // the saved rate changes, including after this screen's own save, the local value is discarded
    // and restarts from the saved one.
    var rate by remember(preferences.speechRate) { mutableFloatStateOf(preferences.speechRate) }
    // testLanguage is seeded from practiceLanguage only when first created. Later changes to
    // practiceLanguage do not update it, and choosing a test voice never saves preferences.
    var testLanguage by rememberSaveable { mutableStateOf(preferences.practiceLanguage) }
    // Both flows are collected with the lifecycle, so updates pause while the screen is below the
    // started state.
    val voices by audio.availableLanguages.collectAsStateWithLifecycle()
    val status by audio.status.collectAsStateWithLifecycle()
    Page {
        Title(tr(lang, "Personaliza tu estudio", "Personalize your study"))

        Panel {
            Text(
                tr(lang, "Diseño y accesibilidad", "Display and accessibility"),
                style = MaterialTheme.typography.titleMedium,
            )
            // Any theme other than "dark", including an empty or unknown value, shows Light as
            // selected.
            ChoiceRow(
                listOf(
                    "light" to tr(lang, "Claro", "Light"),
                    "dark" to tr(lang, "Oscuro", "Dark"),
                ),
                if (preferences.theme == "dark") "dark" else "light",
            ) { save(preferences.copy(theme = it)) }
            Toggle(
                tr(lang, "Modo sencillo", "Simple mode"),
                tr(
                    lang,
                    "Texto más grande e Inicio con menos elementos.",
                    "Larger text and a simpler Home screen.",
                ),
                preferences.simpleMode,
            ) { save(preferences.copy(simpleMode = it)) }
            Note(
                tr(
                    lang,
                    "También puedes aumentar el tamaño de letra desde los ajustes de Android.",
                    "You can also increase font size in Android settings.",
                ),
            )
        }

        Disclosure(tr(lang, "Idiomas y traducción", "Languages and translation"), lang) {
            Text(
                tr(lang, "Idioma de la aplicación", "App language"),
                style = MaterialTheme.typography.titleMedium,
            )
            // Changing the app language only saves preferences. The new lang reaches these labels
            // on the next composition with the updated preferences.
            ChoiceRow(
                listOf("es" to "Español", "en" to "English"),
                preferences.language,
            ) { save(preferences.copy(language = it)) }
            Text(
                tr(lang, "Idioma de práctica", "Practice language"),
                style = MaterialTheme.typography.titleMedium,
            )
            // Audio is stopped before saving, so speech in the previous practice language does not
            // keep playing after the switch.
            ChoiceRow(
                listOf("en" to "English", "es" to "Español"),
                preferences.practiceLanguage,
            ) {
                audio.stop()
                save(preferences.copy(practiceLanguage = it))
            }
            Note(
                tr(
                    lang,
                    "Practicar en español no concede una excepción al examen de inglés. Verifica las condiciones oficiales.",
                    "Practicing in Spanish does not grant an English-test exception. Check official conditions.",
                ),
            )
            // The null argument gives this toggle no secondary description line.
            Toggle(
                tr(lang, "Mostrar ayuda en español", "Show Spanish support"),
                null,
                preferences.showSpanish,
            ) { save(preferences.copy(showSpanish = it)) }
        }

        Disclosure(tr(lang, "Voz y velocidad", "Voice and speed"), lang) {
            // Locale.ROOT keeps a dot as the decimal separator whatever the device locale, so 0.85
            // shows as 0.85× rather than 0,85×.
            Text(
                tr(
                    lang,
                    "Velocidad: ${String.format(Locale.ROOT, "%.2f", rate)}×",
                    "Speed: ${String.format(Locale.ROOT, "%.2f", rate)}×",
                ),
            )
            // The rate is saved only when the user releases the slider
            Slider(
                value = rate,
                onValueChange = { rate = it },
                modifier = Modifier.semantics(mergeDescendants = false) {
                    // The slider gets its own description. With valueRange 0.5..1.25 and 14 steps
                    // it snaps to 16 positions 0.05 apart (0.50, 0.55 … 1.25).
                    // onValueChangeFinished saves only the position where the drag ends.
                    contentDescription = tr(lang, "Velocidad de la voz", "Speech speed")
                },
                valueRange = 0.5f..1.25f,
                steps = 14,
                onValueChangeFinished = { save(preferences.copy(speechRate = rate)) },
            )
            Text(
                tr(lang, "Probar una voz", "Try a voice"),
                style = MaterialTheme.typography.titleMedium,
            )
            // Switching the test voice stops current speech and changes only local state, never
            // the saved practice language.
            ChoiceRow(listOf("en" to "English", "es" to "Español"), testLanguage) {
                audio.stop()
                testLanguage = it
            }
            // Each language shows one status. While the engine is STARTING, both show checking.
            // Otherwise a language shows available only if its code is in voices. The Spanish text
            // is held in qualityStatus, and the English text repeats the same conditions inline,
            // so any change must be made to both.
            listOf("en" to "English", "es" to "Español").forEach { (code, label) ->
                val qualityStatus = if (status == AudioStatus.STARTING) {
                    "Comprobando voz…"
                } else if (code in voices) {
                    "Voz local disponible"
                } else {
                    "Falta una voz local instalada"
                }
                Note("$label · ${tr(lang, qualityStatus, if (status == AudioStatus.STARTING) "Checking voice…" else if (code in voices) "Local voice available" else "Installed local voice needed")}")
            }
            // The sample uses testLanguage rather than the saved practice language. It also uses
            // the slider's current rate, even if that value has not been saved yet.
            AudioControls(audio, lang, testLanguage, tr(lang, "Escuchar prueba", "Listen to sample")) {
                audio.speak(
                    if (testLanguage == "es") {
                        "¿Cuál es la ley suprema de la nación?"
                    } else {
                        "What is the supreme law of the land?"
                    },
                    testLanguage,
                    rate,
                )
            }
            Note(
                tr(
                    lang,
                    "Solo voces que el motor identifica como locales. La disponibilidad depende del teléfono. El audio se detiene al salir de la aplicación.",
                    "Only voices the engine identifies as local are used. Availability depends on your phone. Audio stops when you leave the app.",
                ),
            )
        }

        Panel {
            Text(
                tr(lang, "Objetivo por sesión", "Session goal"),
                style = MaterialTheme.typography.titleMedium,
            )
            // The four goals are offered as strings, and the current goal is matched by its string
            // form. A stored goal outside 5, 10, 15 and 20 matches no option. toInt only ever
            // receives one of these four strings.
            ChoiceRow(listOf(5, 10, 15, 20).map { it.toString() to it.toString() }, preferences.dailyGoal.toString()) {
                save(preferences.copy(dailyGoal = it.toInt()))
            }
            Note(
                tr(
                    lang,
                    "Número de preguntas, sin límite de tiempo.",
                    "Number of questions, without a time limit.",
                ),
            )
        }

        Panel {
            Text(
                bankLabel(preferences.bank, preferences.special6520, lang),
                style = MaterialTheme.typography.titleMedium,
            )
            Note(
                tr(
                    lang,
                    "Cambiar de banco conserva los avances del anterior. Cada versión guarda su propio historial.",
                    "Changing banks keeps earlier progress. Each version has its own history.",
                ),
            )
            // The button toggles the picker. BankPicker receives save and open directly, so a bank
            // change follows the same save path as the other settings.
            Secondary(tr(lang, "Revisar la elección del examen", "Review test selection")) { bankOpen = !bankOpen }
        }
        if (bankOpen) BankPicker(preferences, save, open)

        LineAction(
            R.drawable.ic_study,
            tr(lang, "Fuentes, privacidad y ayuda", "Sources, privacy and help"),
            onClick = about,
        )

        Disclosure(tr(lang, "Copias de seguridad y datos", "Backups and data"), lang) {
            Note(
                tr(
                    lang,
                    "Guarda una copia de todos los perfiles, sus avances y los ajustes en el lugar que elijas. Restaurar una copia reemplaza todos los perfiles actuales. Desinstalar la app elimina los datos que no hayas exportado.",
                    "Save a copy of all profiles, their progress and settings to a location you choose. Restoring replaces all current profiles. Uninstalling removes any data you have not exported.",
                ),
            )
            // Both data actions stop audio before handing off. Restoring replaces all profiles,
            // and the delete path does the same.
            Secondary(tr(lang, "Exportar copia de seguridad", "Export backup"), enabled = !dataBusy) {
                audio.stop()
                exportBackup()
            }
            Secondary(tr(lang, "Restaurar una copia", "Restore a backup"), enabled = !dataBusy) {
                audio.stop()
                importBackup()
            }
            Note(
                tr(
                    lang,
                    "Las copias antiguas sin perfiles se restauran en «Mi perfil».",
                    "Older backups without profiles are restored under “My profile”.",
                ),
            )
            Note(
                tr(
                    lang,
                    "El archivo de copia no está cifrado. Guárdalo en un lugar privado. La app no lo sube por sí sola.",
                    "The backup file is not encrypted. Keep it in a private location. The app does not upload it on its own.",
                ),
            )
            // The button only raises the confirmation flag; clearing data happens in the dialog.
            // The 48 dp minimum height keeps the touch target usable.
            TextButton(
                onClick = { confirmDelete = true },
                modifier = Modifier.heightIn(min = 48.dp),
                enabled = !dataBusy,
            ) {
                Text(tr(lang, "Borrar todos mis datos", "Delete all my data"), color = MaterialTheme.colorScheme.error)
            }
        }
        // Uses the same installer share button shown on the about screen.
        ShareInstaller(lang)
        Note("Ciudadanía Fácil 1.0.0  ·  NewsPortal.example")
    }
    // The dialog sits outside Page, so it appears over the whole screen. Confirming clears the
    // flag, stops audio and only then calls clear. Cancelling or tapping outside just clears the
    // flag.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete = false
                        audio.stop()
                        clear()
                    },
                ) {
                    Text(
                        tr(lang, "Borrar definitivamente", "Delete permanently"),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) {
                    Text(tr(lang, "Cancelar", "Cancel"))
                }
            },
            title = { Text(tr(lang, "¿Borrar todos los datos?", "Delete all data?")) },
            text = {
                Text(
                    tr(
                        lang,
                        "Se eliminarán TODOS los perfiles, sus sesiones, favoritas, inglés, entrevistas, listas de cita y ajustes de este teléfono. Exporta una copia antes si quieres conservarlos. Las copias que ya hayas guardado no se borran. Esta acción no se puede deshacer.",
                        "ALL profiles, their sessions, favorites, English, interviews, appointment checklists and settings will be deleted from this phone. Export a backup first to keep them. Backups you have already saved are not deleted. This cannot be undone.",
                    ),
                )
            },
        )
    }
}

/**
 * Disables itself and changes its label while the installer is being prepared. busy is set before
 * the coroutine starts, so a second tap is blocked right away. shareApk receives a setter and is
 * the only thing that turns busy off again. busy is remembered, not saved, so it resets when the
 * composition is recreated. The scope is cancelled when the button leaves composition.
 */
@Composable
private fun ShareInstaller(lang: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    Secondary(
        tr(
            lang,
            if (busy) "Preparando el APK…" else "Compartir APK",
            if (busy) "Preparing APK…" else "Share APK",
        ),
        enabled = !busy,
    ) {
        busy = true
        scope.launch { shareApk(context, lang) { busy = it } }
    }
}

/**
 * Static information page. Every link is passed as a URL string to open, which leaves how to
 * launch it to the caller. The only other work is reading a license file from assets.
 */
@Composable
fun AboutScreen(lang: String, open: (String) -> Unit) {
    val context = LocalContext.current
    Page {
        Title(
            "Ciudadanía Fácil",
            tr(lang, "Versión 1.0.0", "Version 1.0.0"),
        )
        LineAction(
            R.drawable.ic_news,
            tr(lang, "Creada por NewsPortal.example", "Created by NewsPortal.example"),
            onClick = { open("https://newsportal.example/") },
        )
        // The independence text is produced for the current language by a helper.
        Note(independence(lang))
        Panel(accent = true) {
            // Same button as in settings. Its busy state is separate from the settings copy
            // because each call site remembers its own.
            ShareInstaller(lang)
            Note(
                tr(
                    lang,
                    "Solo se comparte el instalador de la app. Tus perfiles, respuestas y copias se quedan fuera.",
                    "Only the app installer is shared. Your profiles, answers and backups are excluded.",
                ),
            )
        }
        Disclosure(tr(lang, "Privacidad y datos", "Privacy and data"), lang) {
            Text(
                tr(
                    lang,
                    "Estudia sin conexión, sin cuenta, anuncios ni rastreadores. El progreso y los perfiles se guardan en este dispositivo. Quienes usen la app en este teléfono pueden cambiar de perfil.",
                    "Study offline without an account, ads or trackers. Progress and profiles stay on this device. Anyone using the app on this phone can switch profiles.",
                ),
            )
            Note(
                tr(
                    lang,
                    "La app no solicita micrófono, contactos ni ubicación. No guarda la fecha de tu N-400 ni tus respuestas personales de entrevista. El audio usa una voz que el motor del teléfono identifica como local.",
                    "The app does not request microphone, contacts or location access. It does not store your N-400 filing date or personal interview answers. Speech uses a voice the phone engine identifies as local.",
                ),
            )
            Note(
                tr(
                    lang,
                    "Al abrir Noticias, la app consulta NewsPortal.example por HTTPS y guarda artículos recientes e imágenes en caché. El servidor recibe datos técnicos como tu dirección IP. Nunca enviamos tus perfiles ni avances con estas consultas. Los enlaces se abren fuera de la app.",
                    "Opening News requests content from NewsPortal.example over HTTPS and caches recent headlines and photos. The server receives technical data such as your IP address. Requests never include your profiles or progress. Links open outside this app.",
                ),
            )
            Note(
                tr(
                    lang,
                    "Desde Ajustes puedes borrar tus datos o exportar una copia sin cifrar de todos los perfiles. Elige un lugar privado. Si usas almacenamiento en la nube, el proveedor gestiona esa copia. Borrar tus datos aquí no elimina las copias exportadas.",
                    "In Settings you can delete your data or export an unencrypted backup of all profiles. Choose a private location. If you use cloud storage, your provider manages that copy. Deleting data here does not delete exported backups.",
                ),
            )
            LineAction(
                R.drawable.ic_news,
                tr(lang, "Privacidad del sitio web", "Website privacy policy"),
                "NewsPortal.example ↗",
                onClick = { open("https://newsportal.example/politica-de-privacidad/") },
            )
        }
        Disclosure(tr(lang, "Cómo practicar", "How to practice"), lang) {
            Text(
                tr(
                    lang,
                    "Lee o escucha la pregunta e intenta responder en voz alta. Después, compara tu respuesta con las opciones y marca cómo te fue. Puedes practicar con otra persona.",
                    "Read or listen to the question and try answering aloud. Then compare your answer with the options and record how you did. You can also practice with a partner.",
                ),
            )
            Note(
                tr(
                    lang,
                    "Consulta en Estudiar las respuestas que dependen de tu dirección o de quién ocupa un cargo. Los simulacros nuevos solo puntúan preguntas con respuestas que puedes comprobar en la app.",
                    "Use Study to look up answers that depend on your address or current officeholders. New mock tests use only questions with answers you can check in the app.",
                ),
            )
        }
        Disclosure(tr(lang, "Fuentes oficiales", "Official sources"), lang) {
            Note(
                tr(
                    lang,
                    "Las traducciones al español, explicaciones y ejercicios de entrevista son ayudas de estudio. Consulta siempre la información vigente de USCIS.",
                    "Spanish translations, explanations and interview exercises are study aids. Always check the current USCIS information.",
                ),
            )
            LineAction(
                R.drawable.ic_study,
                tr(lang, "Banco oficial 2008", "Official 2008 bank"),
                "USCIS · PDF ↗",
                onClick = { open("https://www.uscis.gov/sites/default/files/document/questions-and-answers/OoC_100_Questions_2008_Civics_Test_V1.pdf") },
            )
            LineAction(
                R.drawable.ic_study,
                tr(lang, "Banco oficial 2025", "Official 2025 bank"),
                "USCIS · PDF ↗",
                onClick = { open("https://www.uscis.gov/sites/default/files/document/questions-and-answers/2025-Civics-Test-128-Questions-and-Answers.pdf") },
            )
            LineAction(
                R.drawable.ic_study,
                tr(lang, "Reglas y transición", "Rules and transition"),
                "Federal Register ↗",
                onClick = { open(ExamRules.rule("2025").sourceUrl) },
            )
            LineAction(
                R.drawable.ic_study,
                tr(lang, "Examen de inglés y cívica", "English and civics testing"),
                "USCIS ↗",
                onClick = { open("https://www.uscis.gov/policy-manual/volume-12-part-e-chapter-2") },
            )
            LineAction(
                R.drawable.ic_study,
                tr(lang, "Excepciones y adaptaciones", "Exceptions and accommodations"),
                "USCIS ↗",
                onClick = { open("https://www.uscis.gov/us-citizenship/citizenship-through-naturalization/exceptions-accommodations") },
            )
        }
        Disclosure(tr(lang, "Créditos y licencias", "Credits and licenses"), lang) {
            Note(
                tr(
                    lang,
                    "Diseño y desarrollo de NewsPortal.example. Preguntas de educación cívica de USCIS. Noticias y fotografías según los créditos de cada publicación en NewsPortal.example.",
                    "Design and development by NewsPortal.example. Civics questions from USCIS. News and photo credits appear with each story on NewsPortal.example.",
                ),
            )
            Note("AndroidX · Compose · Room · DataStore · Kotlin · kotlinx.coroutines")
            // A license disclosure nested inside the credits section.
            Disclosure("Apache License 2.0", lang) {
                // remember reads the asset only the first time this content is composed, not on
                // every recomposition. use closes the reader once the text is read.
                val license = remember { context.assets.open("licenses/Apache-2.0.txt").bufferedReader().use { it.readText() } }
                Note(license)
            }
        }
        LineAction(
            R.drawable.ic_news,
            tr(lang, "Contactar con NewsPortal", "Contact NewsPortal"),
            "NewsPortal.example ↗",
            onClick = { open("https://newsportal.example/contacto/") },
        )
    }
}
