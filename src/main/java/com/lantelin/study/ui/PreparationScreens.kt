/*
 * Draws the interview practice flow, the appointment checklist, and the setup and session screens
 * for practicing civics with a partner, all in Jetpack Compose. Each screen reads the state or
 * session it is given and never changes it directly: every user action goes out through a callback
 * (start, step, change, answer, guide and others), and the caller is expected to pass back new
 * state for recomposition to show. Purely visual choices, such as the last interview id, the
 * checklist filter, expanded rows, the question count and the all-answers toggle, live in
 * rememberSaveable so they survive configuration changes. The interview and partner session
 * screens wrap their body in key() on the session id, the step id and the phase flag, so
 * remembered state inside is rebuilt whenever the step or phase changes. While busy is true, the
 * action buttons are disabled.
 */
package com.lantelin.study.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.lantelin.study.R
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.AppState
import com.lantelin.study.core.Grade
import com.lantelin.study.core.InterviewRating
import com.lantelin.study.core.InterviewRun
import com.lantelin.study.core.PreparationCatalog
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.core.StudySession

/**
 * Has two modes. With no interview session it shows the landing page, optionally with a summary of
 * the run that just ended. With a session it shows the current prompt in one of two phases. The
 * step callback receives the prompt id, an action string ("compare", "help" or "rate") and a
 * rating that is non-null only for "rate". start(true) begins the short run and start(false) the
 * full one.
 */
@Composable
fun InterviewScreen(
    state: AppState,
    audio: LocalAudio,
    busy: Boolean,
    start: (Boolean) -> Unit,
    step: (String, String, InterviewRating?) -> Unit,
    home: () -> Unit,
    practice: () -> Unit,
    english: () -> Unit,
    open: (String) -> Unit,
) {
    val language = state.preferences.language
    val session = state.preparation.interview
    val preferences = state.preferences
    // Recuerda el id de la última entrevista activa para mostrar su resumen al completarse.
    var lastActiveId by rememberSaveable { mutableStateOf<String?>(null) }
    // The effect reruns whenever the session id changes, including when it becomes null. Because
    // it records only non-null ids, lastActiveId keeps the id of the run that just disappeared,
    // which the landing page uses to recognise it as completed.
    LaunchedEffect(session?.id) {
        if (session != null) lastActiveId = session.id
    }
    // A null session means no interview is in progress. The landing page is drawn and the function
    // returns early, so the step UI below never runs with a null session.
    if (session == null) {
        Page {
            // A summary appears only if the first history entry has the id that was active on this
            // screen. For example, if run "a" ends and history becomes [a, …], the summary of "a"
            // shows. If the first entry is "b", or lastActiveId is still null, the generic title
            // shows instead.
            val completed = state.preparation.history.firstOrNull()
                ?.takeIf { it.id == lastActiveId }
            if (completed != null) {
                Title(
                    tr(language, "Entrevista completada", "Interview completed"),
                    tr(language, "Tu práctica está guardada.", "Your practice is saved."),
                )
                Panel(Modifier, true) {
                    InterviewMetrics(completed, language)
                }
                Primary(tr(language, "Volver a Inicio", "Back to Home"), !busy, home)
            } else {
                Title(
                    tr(
                        language,
                        "Practicar entrevista",
                        "Practice the interview",
                    ),
                    tr(
                        language,
                        "Escucha y responde a tu ritmo.",
                        "Listen and respond at your pace.",
                    ),
                )
            }
            Panel(Modifier, completed == null) {
                Text(
                    tr(language, "Entrevista corta", "Short interview"),
                    style = MaterialTheme.typography.titleLarge,
                )
                Note(
                    tr(
                        language,
                        "Saludos, instrucciones y conversación.",
                        "Greetings, directions and conversation.",
                    ),
                )
                // The step counts in these labels are fixed text and are not read from the session
                // or the catalog. The boolean passed to start is the only thing that selects short
                // or full.
                Primary(
                    tr(language, "Comenzar · 6 pasos", "Start · 6 steps"),
                    !busy,
                ) { start(true) }
                Secondary(
                    tr(language, "Entrevista completa · 18 pasos", "Full interview · 18 steps"),
                    !busy,
                ) { start(false) }
            }
            // This is shown in both landing variants, whether or not a completed summary is on
            // screen.
            Note(
                tr(
                    language,
                    "La app no graba tu voz ni guarda tus " +
                        "respuestas personales.",
                    "The app does not record your voice or " +
                        "save your personal answers.",
                ),
            )
            Disclosure(
                tr(
                    language,
                    "Cómo practicar la entrevista",
                    "How to practice the interview",
                ),
                language,
            ) {
                Note(
                    tr(
                        language,
                        "Responde según tu situación. Las " +
                            "indicaciones entre corchetes te ayudan a " +
                            "adaptar el ejemplo. La entrevista real " +
                            "puede ser diferente.",
                        "Respond according to your situation. " +
                            "Bracketed prompts help you adapt the " +
                            "example. Your actual interview may " +
                            "differ.",
                    ),
                )
                Note(
                    tr(
                        language,
                        "Solo se guarda tu avance y tu " +
                            "autoevaluación. Esta práctica no " +
                            "determina tu elegibilidad.",
                        "Only your progress and self-assessment " +
                            "are saved. This practice does not " +
                            "determine eligibility.",
                    ),
                )
            }
            // The "last practice" panel reuses the first history entry but skips it when it is the
            // run already shown as completed, so the same metrics never appear twice. When no
            // summary is shown, completed?.id is null and the comparison is against null.
            state.preparation.history.firstOrNull()
                ?.takeIf { it.id != completed?.id }
                ?.let { last ->
                    Panel {
                        Text(
                            tr(
                                language,
                                "Última entrevista practicada",
                                "Last interview practice",
                            ),
                            style = MaterialTheme.typography.titleLarge,
                        )
                        InterviewMetrics(last, language)
                        Note(
                            tr(
                                language,
                                "Se guardan hasta 20 recorridos recientes. " +
                                    "Estas cifras reflejan tu autoevaluación, no " +
                                    "una nota oficial.",
                                "Up to 20 recent runs are saved. These counts " +
                                    "reflect your self-assessment, not an official " +
                                    "score.",
                            ),
                        )
                    }
                }
            // These links hand control to the caller's practice and english callbacks. Nothing
            // about the interview state changes here.
            Section(
                tr(
                    language,
                    "Completa tu preparación",
                    "Round out your preparation",
                ),
            ) {
                LineAction(
                    R.drawable.ic_practice,
                    tr(language, "Práctica cívica", "Civics practice"),
                    onClick = practice,
                )
                LineAction(
                    R.drawable.ic_study,
                    tr(
                        language,
                        "Lectura y escritura",
                        "Reading and writing",
                    ),
                    onClick = english,
                )
            }
            // The scoring guide opens through the caller's open callback. heightIn(min = 48.dp)
            // keeps the text button at least a 48dp touch target, the same as the other text
            // buttons in this file.
            TextButton(
                onClick = {
                    open(
                        "https://www.uscis.gov/sites/default/files/" +
                            "document/guides/Test_Scoring_Guidelines.pdf",
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) {
                Text(
                    tr(
                        language,
                        "Cómo evalúa USCIS el inglés ↗",
                        "How USCIS assesses English ↗",
                    ),
                )
            }
        }
        // Ends composition for the no-session case. Everything after this line can assume session
        // is non-null.
        return
    }
    // A session with no current prompt draws nothing at all, because the return happens before the
    // key block.
    val current =
        session.current ?: return
    // Keying on session id, prompt id and comparing makes Compose treat each prompt and each phase
    // as new content. Remembered state inside, including the availableLanguages collection,
    // restarts when moving from answering to comparing, or to the next prompt.
    key(
        session.id,
        current.id,
        session.comparing,
    ) {
        Page {
            // index is zero-based, so it is shown plus one. For example, index 0 in a session of 6
            // prompts reads as step 1 of 6.
            StepProgress(
                tr(language, "Entrevista", "Interview"),
                session.index + 1,
                session.prompts.size,
                language,
            )
            // Each prompt has two phases. In the answering phase comparing is false. The "compare"
            // step switches to the self-assessment phase, where comparing is true.
            if (!session.comparing) {
                Panel(Modifier, true) {
                    Text(
                        interviewSection(current.section, language),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // The English prompt is marked as a semantic heading so screen readers can
                    // jump straight to it.
                    Text(
                        current.english,
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.semantics {
                            heading()
                        },
                    )
                    AudioControls(
                        audio,
                        language,
                        "en",
                        tr(language, "Escuchar / repetir", "Listen / repeat"),
                    ) {
                        // Speech uses the user's saved speechRate and the "en" language tag. The
                        // AudioControls lambda is invoked only by that control.
                        audio.speak(
                            current.english,
                            "en",
                            preferences.speechRate,
                        )
                    }
                    // collectAsStateWithLifecycle stops collecting while the lifecycle is below
                    // started. Whenever the set of installed voices changes, the screen recomposes
                    // and the slow-playback button appears or disappears.
                    val installed by audio.availableLanguages.collectAsStateWithLifecycle()
                    if ("en" in installed) {
                        // The slow button is offered only when an English voice is reported as
                        // installed. The normal AudioControls above are shown regardless.
                        TextButton(
                            onClick = {
                                audio.speak(
                                    current.english,
                                    "en",
                                    (
                                        preferences.speechRate *
                                            0.75f
                                        ).coerceAtLeast(0.5f),
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp),
                        ) {
                            Text(
                                tr(
                                    language,
                                    "Escuchar más despacio",
                                    "Listen more slowly",
                                ),
                            )
                        }
                    }
                }
                // The plain instruction appears only while Spanish help is closed. Once help
                // opens, the help panel takes its place.
                if (!session.helped) Text(
                    tr(
                        language,
                        "Responde en voz alta o sigue la " +
                            "instrucción.",
                        "Answer out loud or follow the " +
                            "instruction.",
                    ),
                )
                // helped becomes true only after the "help" step has been sent and new state
                // arrives. The panel states that the step counts as assisted, but no rating is
                // sent from here until the compare phase.
                if (session.helped) {
                    Panel {
                        Text(
                            current.spanish,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(current.example)
                        Note(
                            tr(
                                language,
                                current.tipEs,
                                current.tipEn,
                            ),
                        )
                        // The Spanish support text is spoken with the "es" tag at the same saved
                        // rate as the English prompt.
                        AudioControls(
                            audio,
                            language,
                            "es",
                            tr(
                                language,
                                "Escuchar ayuda",
                                "Listen to support",
                            ),
                        ) {
                            audio.speak(
                                current.spanish,
                                "es",
                                preferences.speechRate,
                            )
                        }
                        Note(
                            tr(
                                language,
                                "Este paso quedará como práctica con " +
                                    "ayuda.",
                                "This step will be recorded as " +
                                    "assisted practice.",
                            ),
                        )
                    }
                }
                // audio.stop() runs before the callback so the prompt's speech does not carry over
                // into the compare phase. The rating is null because nothing has been rated yet.
                Primary(
                    tr(
                        language,
                        "Ya respondí · Revisar",
                        "I responded · Review",
                    ),
                    !busy,
                ) {
                    audio.stop()
                    step(current.id, "compare", null)
                }
                // The help button is hidden once help is shown, so this screen sends "help" only
                // while helped is false.
                if (!session.helped) {
                    Secondary(
                        tr(
                            language,
                            "Ver ayuda en español",
                            "Show Spanish support",
                        ),
                        !busy,
                    ) {
                        audio.stop()
                        step(current.id, "help", null)
                    }
                }
            } else {
                // The compare phase repeats the English prompt as a smaller heading and adds the
                // example answer and the tip for self-checking.
                Text(
                    current.english,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.semantics {
                        heading()
                    },
                )
                // The Spanish line appears in this phase if the user's showSpanish preference is
                // on, or if help was used on this prompt.
                if (preferences.showSpanish || session.helped) {
                    Note(current.spanish)
                }
                Panel(Modifier, true) {
                    Text(
                        tr(
                            language,
                            "Ejemplo de práctica",
                            "Practice example",
                        ),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Text(
                        current.example,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Note(tr(language, current.tipEs, current.tipEn))
                }
                Text(
                    tr(language, "¿Cómo te fue?", "How did it go?"),
                    style = MaterialTheme.typography.titleMedium,
                )
                // The label wording depends on helped. The rating passed is INDEPENDENT under
                // either label.
                Primary(
                    if (session.helped) {
                        tr(
                            language,
                            "Lo practiqué con ayuda",
                            "I practiced with help",
                        )
                    } else {
                        tr(
                            language,
                            "Entendí y respondí",
                            "I understood and responded",
                        )
                    },
                    !busy,
                ) {
                    audio.stop()
                    step(
                        current.id,
                        "rate",
                        InterviewRating.INDEPENDENT,
                    )
                }
                // The HELPED rating is offered only when Spanish help was not opened. After help,
                // the two choices are the first button and REVIEW.
                if (!session.helped) {
                    Secondary(
                        tr(
                            language,
                            "Necesité ayuda",
                            "I needed help",
                        ),
                        !busy,
                    ) {
                        audio.stop()
                        step(
                            current.id,
                            "rate",
                            InterviewRating.HELPED,
                        )
                    }
                }
                // REVIEW is always available, whatever the help state.
                Secondary(
                    tr(
                        language,
                        "Necesito practicar más",
                        "I need more practice",
                    ),
                    !busy,
                ) {
                    audio.stop()
                    step(
                        current.id,
                        "rate",
                        InterviewRating.REVIEW,
                    )
                }
            }
            // Stops speech before returning home. The session itself is not cleared by this
            // screen; only home() is called.
            PauseAction(language, !busy) {
                audio.stop()
                home()
            }
        }
    }
}

/**
 * Maps a section key to a heading label. Any key not listed, including an empty or misspelled one,
 * falls through to the closing-conversation label. For example, "farewell" shows "Closing the
 * conversation".
 */
private fun interviewSection(
    section: String,
    lang: String,
) = when (
    section
) {
    "directions" -> tr(
        lang,
        "Entender instrucciones",
        "Understanding directions",
    )

    "personal" -> tr(
        lang,
        "Hablar de ti",
        "Talking about yourself",
    )

    "clarify" -> tr(
        lang,
        "Pedir aclaración",
        "Asking for clarification",
    )

    "welcome" -> tr(lang, "La bienvenida", "Getting started")
    "application" -> tr(
        lang,
        "Tu solicitud",
        "Your application",
    )

    else -> tr(
        lang,
        "Cerrar la conversación",
        "Closing the conversation",
    )
}

/**
 * Shows three counts taken from run.ratings, each found by a separate full pass over the list. An
 * empty ratings list shows "0" three times. The three numbers add up to the list size only when
 * every rating is one of these three values.
 */
@Composable
fun InterviewMetrics(
    run: InterviewRun,
    lang: String,
) {
    Metric(
        tr(
            lang,
            "Entendí y respondí",
            "Understood and responded",
        ),
        run.ratings.count {
            it ==
                InterviewRating.INDEPENDENT
        }.toString(),
    )
    Metric(
        tr(
            lang,
            "Practiqué con ayuda",
            "Practiced with help",
        ),
        run.ratings.count {
            it ==
                InterviewRating.HELPED
        }.toString(),
    )
    Metric(
        tr(
            lang,
            "Para seguir practicando",
            "Needs more practice",
        ),
        run.ratings.count {
            it == InterviewRating.REVIEW
        }.toString(),
    )
}

/**
 * Lists the checklist from PreparationCatalog and marks each item whose id is in the saved checked
 * set. Toggling a row calls change(id, newValue), and the caller is expected to update the checked
 * set. The filter and the expanded rows are local to this screen.
 */
@Composable
fun AppointmentScreen(
    state: AppState,
    busy: Boolean,
    change: (
        String,
        Boolean,
    ) -> Unit,
    open: (String) -> Unit,
) {
    val language =
        state.preferences.language
    val checked =
        state.preparation.checked
    // The filter holds either "all" or "pending", the two keys offered by the ChoiceRow below. It
    // is saveable, so rotating the screen keeps the current view.
    var filter by rememberSaveable {
        mutableStateOf("all")
    }
    // An item is dropped only when the filter is not "all" and the item is already checked. For
    // example, with 10 items, 3 of them checked, and the filter on "pending", 7 rows remain. With
    // "all", nothing is dropped.
    val items =
        PreparationCatalog.checklist.filterNot {
            filter !=
                "all" &&
                it.id in checked
        }
    Page {
        Title(
            tr(
                language,
                "Preparar mi cita",
                "Prepare for my appointment",
            ),
        )
        Panel(Modifier, true) {
            // The count always uses the full catalog size, not the filtered list, so it does not
            // change when the filter changes. The polite live region lets screen readers announce
            // the new count after each toggle without interrupting.
            Text(
                tr(
                    language,
                    "${checked.size} de ${PreparationCatalog.checklist.size} " +
                        "revisados",
                    "${checked.size} of ${PreparationCatalog.checklist.size} " +
                        "reviewed",
                ),
                modifier = Modifier.semantics {
                    liveRegion = LiveRegionMode.Polite
                },
                style = MaterialTheme.typography.titleLarge,
            )
            // Progress is the checked count over the catalog size. For example, 3 of 10 gives 0.3.
            // The lambda form reads the value when the indicator draws. The empty
            // drawStopIndicator and the zero gap remove the end marker and the gap from the bar.
            LinearProgressIndicator(
                progress = {
                    checked.size.toFloat() /
                        PreparationCatalog.checklist.size
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(
                        6.dp,
                    ),
                trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.18f),
                gapSize = 0.dp,
                drawStopIndicator = {},
            )
            Note(
                tr(
                    language,
                    "Sigue tu aviso de cita. Esta lista no confirma que " +
                        "tu expediente esté completo.",
                    "Follow your appointment notice. This list does not " +
                        "confirm that your case file is complete.",
                ),
            )
        }
        ChoiceRow(
            listOf(
                "all" to tr(
                    language,
                    "Todos",
                    "All",
                ),
                "pending" to tr(
                    language,
                    "Solo pendientes",
                    "Pending only",
                ),
            ),
            filter,
        ) {
            filter = it
        }
        // An empty list means every item is checked while the filter is on "pending" (with "all"
        // it would need an empty catalog). The button resets the filter so the full list returns.
        if (items.isEmpty()) {
            Panel {
                Text(
                    tr(
                        language,
                        "Has revisado todos los puntos",
                        "You reviewed every item",
                    ),
                    style = MaterialTheme.typography.titleMedium,
                )
                Secondary(
                    tr(
                        language,
                        "Ver la lista completa",
                        "See the full list",
                    ),
                ) { filter = "all" }
            }
        }
        // key(item.id) ties each row's remembered state to its item. When the pending filter
        // removes rows, an expanded state cannot slide onto the item that moves into that
        // position.
        items.forEach { item ->
            key(item.id) {
                // The expanded flag is per item and resets to collapsed when the row leaves
                // composition, for example when it is checked while the filter is on "pending".
                var details by rememberSaveable {
                    mutableStateOf(false)
                }
                val title =
                    tr(
                        language,
                        item.titleEs,
                        item.titleEn,
                    )
                // Checked items get the primaryContainer background and unchecked items the plain
                // surface. The outline is the same for both.
                Surface(
                    shape =
                        MaterialTheme.shapes.medium,
                    color =
                        if (item.id in
                            checked
                        ) {
                            MaterialTheme.colorScheme.primaryContainer
                        } else {
                            MaterialTheme.colorScheme.surface
                        },
                    border =
                        BorderStroke(
                            1.dp,
                            MaterialTheme.colorScheme.outlineVariant,
                        ),
                ) {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = 12.dp,
                                vertical = 8.dp,
                            ),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Row(
                            Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The whole title row is the toggle target, with the checkbox role for
                            // accessibility. onValueChange receives the inverted current value, so
                            // tapping an unchecked item sends change(id, true).
                            Row(
                                modifier = Modifier
                                    .weight(1f)
                                    .heightIn(
                                        min = 48.dp,
                                    )
                                    .toggleable(
                                        value =
                                            item.id in checked,
                                        enabled =
                                            !busy,
                                        role =
                                            Role.Checkbox,
                                        onValueChange = {
                                            change(
                                                item.id,
                                                it,
                                            )
                                        },
                                    ),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // onCheckedChange is null so the checkbox does not handle taps
                                // itself. The surrounding toggleable row receives the tap, and
                                // screen readers see a single control.
                                Checkbox(
                                    checked = item.id in
                                        checked,
                                    onCheckedChange =
                                    null,
                                    enabled = !busy,
                                )
                                Text(
                                    title,
                                    Modifier.weight(1f),
                                    style =
                                    MaterialTheme.typography.bodyLarge,
                                )
                            }
                            // The arrow button only flips local visibility and never calls change.
                            // Its stateDescription reports expanded or collapsed to screen
                            // readers, since the rotated icon conveys the same thing only
                            // visually.
                            IconButton(
                                onClick = {
                                    details =
                                        !details
                                },
                                modifier = Modifier.semantics {
                                    stateDescription =
                                        if (
                                            details
                                        ) {
                                            tr(
                                                language,
                                                "Abierto",
                                                "Expanded",
                                            )
                                        } else {
                                            tr(
                                                language,
                                                "Cerrado",
                                                "Collapsed",
                                            )
                                        }
                                },
                            ) {
                                // The content description includes the item title so each arrow is
                                // announced distinctly. The icon turns 90 degrees while its
                                // details are open.
                                Icon(
                                    painterResource(
                                        R.drawable.ic_arrow_right,
                                    ),
                                    tr(
                                        language,
                                        "Detalles: $title",
                                        "Details: $title",
                                    ),
                                    Modifier
                                        .size(20.dp)
                                        .rotate(
                                            if (
                                                details
                                            ) {
                                                90f
                                            } else {
                                                0f
                                            },
                                        ),
                                )
                            }
                        }
                        if (details) {
                            Note(
                                tr(
                                    language,
                                    item.detailEs,
                                    item.detailEn,
                                ),
                            )
                            // Each item opens its own sourceUrl through the caller's open
                            // callback, rather than a shared link.
                            TextButton(
                                onClick = {
                                    open(
                                        item.sourceUrl,
                                    )
                                },
                                modifier =
                                Modifier.heightIn(
                                    min = 48.dp,
                                ),
                            ) {
                                Text(
                                    tr(
                                        language,
                                        "Consultar USCIS ↗",
                                        "Check USCIS ↗",
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
        Note(
            tr(
                language,
                "Las casillas se guardan automáticamente. Usa la flecha para ver " +
                    "los detalles de cada punto.",
                "Checkmarks save automatically. Use each arrow to view the " +
                    "item’s details.",
            ),
        )
        // This holds only static text about connectivity and stored data. Nothing in it reads or
        // writes state.
        Disclosure(
            tr(
                language,
                "Fuentes y privacidad",
                "Sources and privacy",
            ),
            language,
        ) {
            Note(
                tr(
                    language,
                    "Los enlaces de USCIS necesitan conexión. No se guardan " +
                        "documentos ni la fecha de tu cita.",
                    "USCIS links require a connection. No documents or " +
                        "appointment date are stored.",
                ),
            )
            Note(tr(language, "Revisión de fuentes · 2026-11-17", "Sources reviewed · 2026-11-17"))
        }
    }
}

/**
 * Lets a partner choose how many civics questions to run, or resume a saved session. start
 * receives the chosen count, which defaults to 5. When a session is already active, only resume is
 * offered.
 */
@Composable
fun CompanionSetupScreen(
    state: AppState,
    busy: Boolean,
    start: (
        Int,
    ) -> Unit,
    resume: () -> Unit,
) {
    val language =
        state.preferences.language
    var count by rememberSaveable {
        mutableIntStateOf(5)
    }
    Page {
        Title(
            tr(
                language,
                "Practicar con alguien",
                "Practice with someone",
            ),
            tr(
                language,
                "La persona que te ayuda controla esta pantalla.",
                "Your practice partner controls this screen.",
            ),
        )
        // The bank label is built from the saved bank and the special6520 preference, so the
        // partner can see which bank the new or resumed session refers to.
        Tag(
            bankLabel(
                state.preferences.bank,
                state.preferences.special6520,
                language,
            ),
        )
        // A saved civics session replaces the count picker and the start button. This screen gives
        // no way to start a second session while activeSession is non-null.
        if (state.activeSession != null) {
            Note(
                tr(
                    language,
                    "Ya hay una sesión cívica guardada. Continúala antes de " +
                        "empezar otra en este banco.",
                    "A civics session is already saved. Continue it before " +
                        "starting another in this bank.",
                ),
            )
            Primary(
                tr(language, "Continuar sesión guardada", "Continue saved session"),
                !busy,
            ) {
                resume()
            }
        } else {
            Text(tr(language, "Cantidad de preguntas", "Question count"), style = MaterialTheme.typography.labelLarge)
            // Each option uses the same string as its key and its label. The callback turns the
            // key back into a number with toInt, so choosing "15" sets count to 15.
            ChoiceRow(
                listOf(
                    5,
                    10,
                    15,
                    20,
                ).map { it.toString() to it.toString() },
                count.toString(),
                { count = it.toInt() },
            )
            Primary(
                tr(
                    language,
                    "Comenzar con acompañante",
                    "Start with a partner",
                ),
                !busy,
            ) {
                // Only the count is passed. The bank and the other options come from state held by
                // the caller.
                start(count)
            }
        }
        Disclosure(
            tr(
                language,
                "Cómo practicar juntos",
                "How to practice together",
            ),
            language,
        ) {
            Text(
                tr(
                    language,
                    "1. Lee o reproduce la pregunta.\n2. Escucha la respuesta " +
                        "del estudiante.\n3. Consulta la guía y marca el resultado.",
                    "1. Read or play the question.\n2. Listen to the learner’s " +
                        "answer.\n3. Check the guide and record the result.",
                ),
            )
            Note(
                tr(
                    language,
                    "Mantén las respuestas fuera de la vista del estudiante. Si " +
                        "das una pista, marca «Ya di una pista».",
                    "Keep answers out of the learner’s view. If you give a " +
                        "hint, mark ‘I gave a hint’.",
                ),
            )
        }
        Note(
            tr(
                language,
                "Es práctica en casa. No indica quién puede acompañarte a una " +
                    "entrevista oficial. No se graban voces.",
                "This is at-home practice. It does not indicate who may attend " +
                    "an official interview. Voices are not recorded.",
            ),
        )
    }
}

/**
 * Runs one partner-led question at a time. Before the guide opens, the question and its audio are
 * shown. guide(false) opens the answer guide, and guide(true) records that a hint was given.
 * tried() marks the learner as having answered, and answer(grade, count) records the result. Each
 * phase is shown from the session flags revealed, assisted and tried.
 */
@Composable
fun CompanionSessionScreen(
    session: StudySession,
    preferences: StudyPreferences,
    audio: LocalAudio,
    busy: Boolean,
    guide: (
        Boolean,
    ) -> Unit,
    tried: () -> Unit,
    answer: (
        Grade,
        Int,
    ) -> Unit,
    pause: () -> Unit,
    open: (String) -> Unit,
) {
    // A session without a current question draws nothing, and no remembered state is created for
    // it.
    val question =
        session.currentQuestion
            ?: return
    val language =
        preferences.language
    // Keyed by session id and question id, so the all-answers toggle starts unchecked on every new
    // question. It also survives configuration changes within the same question.
    var requiredPartsSpoken by rememberSaveable(
        session.id,
        question.id,
    ) { mutableStateOf(false) }
    // Including revealed in the key rebuilds the page when the guide opens, so content from before
    // the reveal does not keep its remembered state.
    key(
        session.id,
        question.id,
        session.revealed,
    ) {
        Page {
            StepProgress(
                tr(
                    language,
                    "Con acompañante",
                    "With a partner",
                ),
                session.currentIndex + 1,
                session.questions.size,
                language,
            )
            // Before the reveal, the learner-facing question is read aloud in practiceLanguage.
            // The interface text still uses the language preference.
            if (!session.revealed) {
                Panel {
                    QuestionHeader(
                        question,
                        preferences,
                    )
                    AudioControls(
                        audio,
                        language,
                        preferences.practiceLanguage,
                    ) {
                        audio.speak(
                            question.question(
                                preferences.practiceLanguage,
                            ),
                            preferences.practiceLanguage,
                            preferences.speechRate,
                        )
                    }
                }
                // Opening the guide passes false, so viewing the answers is not recorded as a
                // hint. The note shown after the reveal says the same.
                Secondary(
                    tr(
                        language,
                        "Ver guía del acompañante",
                        "Open partner’s answer guide",
                    ),
                    !busy,
                ) {
                    audio.stop()
                    guide(false)
                }
            }
            if (session.revealed) {
                Panel(Modifier, true) {
                    Text(
                        tr(
                            language,
                            "Solo para el acompañante",
                            "For the partner only",
                        ),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        question.question(
                            preferences.practiceLanguage,
                        ),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The Spanish version appears only when showSpanish is on and the practice
                    // language is not already Spanish, so the same text never shows twice.
                    if (
                        preferences.showSpanish && preferences.practiceLanguage != "es"
                    ) {
                        Note(question.questionEs)
                    }
                    AnswerContent(
                        question,
                        preferences,
                        open,
                    )
                    Note(
                        tr(
                            language,
                            "Consultar esta guía no cuenta como ayuda al estudiante. " +
                                "Darle una pista sí.",
                            "Checking this guide is not help to the learner. Giving " +
                                "a hint is.",
                        ),
                    )
                }
            }
            // assisted is set by guide(true). Once it is set, the hint button is replaced by a
            // notice, so this screen sends guide(true) only while assisted is false.
            if (session.assisted) {
                Note(
                    tr(
                        language,
                        "Pista registrada. No contará como acierto sin " +
                            "ayuda.",
                        "Hint recorded. This will not count as correct " +
                            "without help.",
                    ),
                )
            } else {
                Secondary(
                    tr(
                        language,
                        "Ya di una pista",
                        "I gave a hint",
                    ),
                    !busy,
                ) {
                    audio.stop()
                    guide(true)
                }
            }
            // Grading is held back until tried is true. Before that, the only forward action is
            // "They answered · Compare".
            if (!session.tried) {
                Primary(
                    tr(
                        language,
                        "Ya respondió · Comparar",
                        "They answered · Compare",
                    ),
                    !busy,
                ) {
                    audio.stop()
                    tried()
                }
            } else if (question.requiresVerification) {
                // For questions with requiresVerification, the only grade offered is UNASSESSED
                // with a count of 0. The CORRECT, REVIEW and toggle controls are skipped.
                Primary(
                    tr(
                        language,
                        "Continuar sin evaluar",
                        "Continue without grading",
                    ),
                    !busy,
                ) {
                    answer(
                        Grade.UNASSESSED,
                        0,
                    )
                }
            } else {
                // For questions that need several answers, the partner must confirm that all of
                // them were given. For example, with requiredAnswerCount 3, the correct button
                // stays disabled until "Gave all 3 distinct answers" is switched on. With a count
                // of 1, no toggle is shown.
                if (question.requiredAnswerCount > 1) {
                    Toggle(
                        tr(
                            language,
                            "Dio las ${question.requiredAnswerCount} respuestas distintas",
                            "Gave all ${question.requiredAnswerCount} distinct " + "answers",
                        ),
                        null,
                        requiredPartsSpoken,
                        { requiredPartsSpoken = it },
                    )
                }
                // The label follows assisted, but both labels send CORRECT. The enabled check
                // repeats the multi-answer rule so the button cannot send CORRECT before the
                // toggle is on.
                Primary(
                    if (session.assisted) {
                        tr(
                            language,
                            "La practicó con ayuda",
                            "Practiced with help",
                        )
                    } else {
                        tr(
                            language,
                            "Respondió correctamente",
                            "Answered correctly",
                        )
                    },
                    !busy &&
                        (question.requiredAnswerCount == 1 || requiredPartsSpoken),
                ) {
                    // CORRECT passes requiredAnswerCount as the second argument. Every other grade
                    // on this screen passes 0.
                    answer(
                        Grade.CORRECT,
                        question.requiredAnswerCount,
                    )
                }
                Secondary(
                    tr(
                        language,
                        "Necesita repasar",
                        "Needs review",
                    ),
                    !busy,
                ) {
                    answer(
                        Grade.REVIEW,
                        0,
                    )
                }
                Secondary(
                    tr(
                        language,
                        "No estoy seguro · No evaluar",
                        "Not sure · Leave unassessed",
                    ),
                    !busy,
                ) {
                    answer(
                        Grade.UNASSESSED,
                        0,
                    )
                }
            }
            // Stops speech before pausing so audio does not play on over the next screen. The
            // answer callbacks above do not stop audio themselves.
            PauseAction(
                language,
                !busy,
            ) {
                audio.stop()
                pause()
            }
        }
    }
}
