/*
 * Builds the Compose screens for the study area: a home dashboard, a searchable and filterable
 * question list, a per-question detail view, and shared pieces for audio and answer display. Each
 * screen reads an AppState or StudyPreferences snapshot and reports choices only through
 * callbacks, so navigation and persistence stay with the caller. DetailScreen stacks
 * QuestionHeader, AudioControls and AnswerContent, and AnswerContent renders each answer through
 * AnswerOption. AudioControls observes three LocalAudio flows (status, installed voices, requested
 * language) and derives from them whether to offer playback, a stop button or a recovery panel.
 */
package com.lantelin.study.ui

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.lantelin.study.R
import com.lantelin.study.audio.AudioStatus
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.AppState
import com.lantelin.study.core.DynamicAnswerGuidance
import com.lantelin.study.core.Grade
import com.lantelin.study.core.HomePlan
import com.lantelin.study.core.PreparationCatalog
import com.lantelin.study.core.Question
import com.lantelin.study.core.QuestionProgress
import com.lantelin.study.core.SessionMode
import com.lantelin.study.core.StudyPreferences
import java.text.Normalizer
import java.util.Locale

/**
 * The hero card reflects what is in progress, with a fixed precedence: a saved interview run wins
 * over an active civics session, which wins over the idle state that starts new practice.
 */
@Composable
fun HomeScreen(
    state: AppState,
    busy: Boolean,
    start: () -> Unit,
    review: () -> Unit,
    study: () -> Unit,
    interview: () -> Unit,
    checklist: () -> Unit,
    english: () -> Unit,
    resumeCivics: () -> Unit,
    news: () -> Unit,
    website: () -> Unit
) {
    val p = state.preferences
    val language = p.language
    val interviewRun = state.preparation.interview
    val activeSession = state.activeSession
    // The due count uses the current wall clock, so it is recomputed on each recomposition; only
    // the size is used here.
    val dueCount = HomePlan.reviewQuestions(state, System.currentTimeMillis()).size
    // Review is offered only when something is due and no session is active; otherwise the first
    // quick action falls back to browsing questions.
    val canReview = dueCount > 0 && activeSession == null
    val bankTitle = bankLabel(p.bank, p.special6520, language)
    val allQuestions = state.questions
    // Counts questions in the current bank with at least one recorded attempt; a question with no
    // progress entry counts as zero attempts.
    val practiced = allQuestions.count { (state.progress[it.id]?.totalAttempts ?: 0) > 0 }
    val interviewDone = state.preparation.checked.size
    val interviewTotal = PreparationCatalog.checklist.size
    Page {
        // The title falls through the same precedence: the interview label, then a label from the
        // session mode (mock shows the bank, companion its own text, any other mode the bank
        // label), then the bank label when nothing is running.
        StudyHero(
            title = interviewRun?.let { tr(language, "Entrevista guardada", "Saved interview") }
                ?: activeSession?.mode?.let {
                    if (it == SessionMode.MOCK) tr(language, "Simulacro · ${p.bank}", "Mock test · ${p.bank}")
                    else if (it == SessionMode.COMPANION) tr(language, "Con acompañante", "With a partner")
                    else bankTitle
                } ?: bankTitle,
            badge = tr(language, "Vamos paso a paso", "One step at a time"),
            description = interviewRun?.let { tr(language, "Paso ${it.index + 1} de ${it.prompts.size}", "Step ${it.index + 1} of ${it.prompts.size}") }
                ?: activeSession?.let { tr(language, "Pregunta ${it.currentIndex + 1} de ${it.questions.size}", "Question ${it.currentIndex + 1} of ${it.questions.size}") }
                ?: tr(language, "${p.dailyGoal} preguntas a tu ritmo", "${p.dailyGoal} questions at your pace"),
            actionText = if (interviewRun != null || activeSession != null) tr(language, "Continuar", "Continue")
            else tr(language, "Comenzar práctica", "Start practice"),
            enabled = !busy,
            onAction = interviewRun?.let { interview } ?: if (activeSession != null) resumeCivics else start
        )
        // When both runs exist, the primary button resumes the interview, so this row is the only
        // direct way back into the civics session.
        if (interviewRun != null && activeSession != null) {
            LineAction(R.drawable.ic_practice, tr(language, "Continuar cívica", "Continue civics"), onClick = resumeCivics)
        }
        Section(tr(language, "¿Qué quieres practicar?", "What would you like to practice?")) {
            // The first tile switches between review and browsing together with its icon, text and
            // callback; its subtitle is singular when exactly one question is due.
            val actions = listOf(
                QuickAction(
                    if (canReview) R.drawable.ic_repeat else R.drawable.ic_study,
                    tr(language, if (canReview) "Repasar" else "Preguntas", if (canReview) "Review" else "Questions"),
                    if (!canReview) tr(language, "Explora por tema", "Browse by topic")
                    else if (dueCount == 1) tr(language, "1 pendiente", "1 to review")
                    else tr(language, "$dueCount pendientes", "$dueCount to review"),
                    if (canReview) review else study
                ),
                QuickAction(
                    R.drawable.ic_conversation,
                    tr(language, "Entrevista", "Interview"),
                    interviewRun?.let { tr(language, "Paso ${it.index + 1} de ${it.prompts.size}", "Step ${it.index + 1} of ${it.prompts.size}") }
                        ?: tr(language, "6 o 18 pasos", "6 or 18 steps"),
                    interview
                ),
                QuickAction(R.drawable.ic_english, tr(language, "Inglés", "English"), tr(language, "Lee y escribe", "Read and write"), english),
                QuickAction(
                    R.drawable.ic_calendar,
                    tr(language, "Mi cita", "My appointment"),
                    tr(language, "$interviewDone de $interviewTotal revisados", "$interviewDone of $interviewTotal reviewed"),
                    checklist
                )
            )
            ActionGrid(actions)
        }
        // The progress summary is hidden in simple mode.
        if (!p.simpleMode) {
            HomeProgress(language, practiced, allQuestions.size, state.independentCount)
        }
        // This reminder stays until the bank is confirmed in preferences.
        if (!p.bankConfirmed) {
            Note(tr(language, "Banco para explorar. Confirma tu examen en Ajustes.", "Bank for exploration. Confirm your test in Settings."))
        }
        RedCubanaFooter(language, news, website)
    }
}
/**
 * The suffix is appended only when special is true; the bank string is inserted as given.
 */
fun bankLabel(bank: String, special: Boolean, lang: String) = tr(lang, "Cívica $bank", "Civics $bank") + if (special) " · 65/20" else ""
/**
 * Any topic id other than "government" or "history", including an unknown one, gets the symbols
 * and civics label.
 */
fun topicLabel(topic: String, lang: String) = tr(lang, when (topic) { "government" -> "Gobierno"; "history" -> "Historia"; else -> "Símbolos y civismo" }, when (topic) { "government" -> "Government"; "history" -> "History"; else -> "Symbols & civics" })
/**
 * NFD splits accented letters into a base letter plus combining marks, the regex drops the marks,
 * and Locale.ROOT keeps lowercasing independent of the device locale; for example "Constitución"
 * becomes "constitucion", so queries typed without accents still match.
 */
private fun normalize(text: String) = Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase(Locale.ROOT)
/**
 * The list is the intersection of three independent filters: topic, progress state and the search
 * query.
 */
@Composable
fun StudyScreen(state: AppState, filter: String, onFilter: (String) -> Unit, open: (String) -> Unit, topic: String = "all", onTopic: (String) -> Unit = {}) {
    val p = state.preferences
    val language = p.language
    // The query survives configuration changes and is reset to empty whenever the bank or the
    // special flag changes, because both are keys.
    var query by rememberSaveable(p.bank, p.special6520) { mutableStateOf("") }
    val focus = LocalFocusManager.current
    // state.questions is read again only when one of these keys changes.
    val questions = remember(state.allQuestions, p.bank, p.special6520) { state.questions }
    // Each question's search text joins both languages' question and answers, so a query in either
    // language matches; it is rebuilt only when the question list changes.
    val searchText = remember(questions) { questions.associate { it.id to normalize("${it.questionEn} ${it.questionEs} ${it.answersEn.joinToString()} ${it.answersEs.joinToString()}") } }
    val normalizedQuery = remember(query) { normalize(query.trim()) }
    // A query that is an official question number (optionally with "#") searches by number instead of text.
    val numericMatch = normalizedQuery.removePrefix("#").trim().toIntOrNull()?.takeIf { number -> questions.any { it.officialNumber == number } }
    // One timestamp is captured so every due check in this pass uses the same instant.
    val now = System.currentTimeMillis()
    // A blank query matches everything; otherwise a numeric match compares exact numbers and text
    // search looks for a substring in the prebuilt text, whose map comes from this same list and
    // so has an entry for each question.
    val filtered = questions.filter { question ->
        val progress = state.progress[question.id]
        // "review" covers attempted questions that are not yet solid: last grade not correct, no
        // independent correct answer, a changed content revision, or due. Questions needing
        // verification are excluded. Questions without progress never match "due", "review" or
        // "favorites", and an unknown filter value shows everything.
        val localState = when (filter) {
            "due" -> progress?.isDue(now) == true
            "review" -> !question.requiresVerification && progress?.let { it.totalAttempts > 0 && (it.lastGrade != Grade.CORRECT || it.independentCorrect == 0 || it.lastContentRevision != question.contentRevision || it.isDue(now)) } == true
            "verify" -> question.requiresVerification
            "favorites" -> progress?.favorite == true
            else -> true
        }
        (topic == "all" || question.topicId == topic) && localState && (
            normalizedQuery.isBlank() || numericMatch?.let { question.officialNumber == it } ?: (searchText.getValue(question.id).contains(normalizedQuery))
        )
    }
    // imePadding keeps the list above the keyboard, and the width cap centres the content on wide
    // screens.
    Box(Modifier.fillMaxSize().imePadding(), contentAlignment = Alignment.TopCenter) {
        LazyColumn(Modifier.widthIn(max = 760.dp).fillMaxSize(), contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item {
                Title(
                    tr(language, "Aprende con calma", "Learn at your pace"),
                    bankLabel(p.bank, p.special6520, language)
                )
            }
            item {
                // Input is truncated to 150 characters; the search key only clears focus, since
                // the list already refilters on every keystroke.
                OutlinedTextField(query, { query = it.take(150) }, label = { Text(tr(language, "Palabra o número", "Word or number")) }, leadingIcon = { Icon(painterResource(R.drawable.ic_search), null, Modifier.size(20.dp)) }, trailingIcon = { if (query.isNotEmpty()) IconButton({ query = "" }) { Icon(painterResource(R.drawable.ic_close), tr(language, "Borrar búsqueda", "Clear search"), Modifier.size(20.dp)) } }, keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = { focus.clearFocus() }), singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            item {
                // Focus is cleared before reporting the filter so the keyboard closes when a
                // choice is tapped.
                ChoiceRow(listOf("all" to tr(language, "Todas", "All"), "favorites" to tr(language, "Favoritas", "Favorites"), "due" to tr(language, "Para hoy", "Due"), "review" to tr(language, "Por repasar", "To review"), "verify" to tr(language, "Verificar", "Verify")), filter) { focus.clearFocus(); onFilter(it) }
            }
            item {
                Disclosure(if (topic == "all") tr(language, "Filtrar por tema", "Filter by topic") else topicLabel(topic, language), language) {
                    // The topic ids offered here are the same ones topicLabel maps.
                    ChoiceRow(listOf("all" to tr(language, "Todos los temas", "All topics")) + listOf("government", "history", "civics").map { it to topicLabel(it, language) }, topic, onTopic)
                }
            }
            // The count note and the empty panel are mutually exclusive, one for a non-empty
            // result and one for an empty one.
            if (filtered.isNotEmpty()) item { Note(if (filtered.size == 1) tr(language, "1 pregunta · Tócala para estudiar", "1 question · Tap to study") else tr(language, "${filtered.size} preguntas · Toca una para estudiar", "${filtered.size} questions · Tap one to study")) }
            if (filtered.isEmpty()) item {
                Panel {
                    Text(tr(language, "No hay preguntas con estos filtros", "No questions match these filters"), style = MaterialTheme.typography.titleMedium)
                    Note(tr(language, "Puedes volver a todas las preguntas con un toque.", "Return to all questions with one tap."))
                    // Any of query, topic or filter can empty the list, so the reset clears all
                    // three together.
                    Secondary(tr(language, "Ver todas las preguntas", "Show all questions")) { query = ""; onTopic("all"); onFilter("all") }
                }
            }
            // Keying rows by question id keeps each row's composition tied to its question when
            // the filtered list changes.
            items(filtered.size, key = { filtered[it].id }) { index ->
                val question = filtered[index]
                val progress = state.progress[question.id]
                Panel {
                    Tag("#${question.officialNumber} · ${topicLabel(question.topicId, language)}")
                    // The checks run in order: no attempts is New; Learned needs a correct last
                    // grade, at least one independent correct answer and a current content
                    // revision; a revision mismatch then shows Updated; anything else is Review.
                    Note(when {
                        progress == null || progress.totalAttempts == 0 -> tr(language, "Nueva", "New")
                        progress.lastGrade == Grade.CORRECT && progress.independentCorrect > 0 && progress.lastContentRevision == question.contentRevision -> tr(language, "Aprendida", "Learned")
                        progress.lastContentRevision != question.contentRevision -> tr(language, "Actualizada · repasar", "Updated · review")
                        else -> tr(language, "Repasar", "Review")
                    })
                    Text(question.question(p.practiceLanguage), style = MaterialTheme.typography.titleMedium)
                    Note(question.answers(p.practiceLanguage).joinToString(" · "))
                    // Spanish answers appear as support only when that preference is on and
                    // practice is not already in Spanish.
                    if (p.showSpanish && p.practiceLanguage != "es") Text(question.answers("es").joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    // Focus is cleared first so the keyboard is closed before the detail screen
                    // opens.
                    Primary(tr(language, "Estudiar", "Study")) { focus.clearFocus(); open(question.id) }
                }
            }
        }
    }
}
/**
 * voiceLanguage overrides the engine's requested language when given, so each control judges
 * availability for its own language.
 */
@Composable
fun AudioControls(audio: LocalAudio, lang: String, voiceLanguage: String? = null, label: String? = null, speak: () -> Unit) {
    val status by audio.status.collectAsStateWithLifecycle()
    val voices by audio.availableLanguages.collectAsStateWithLifecycle()
    val activeLanguage by audio.requestedLanguage.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val languageRequested = voiceLanguage ?: activeLanguage
    val languageLabel = if (languageRequested == "es") tr(lang, "español", "Spanish") else tr(lang, "inglés", "English")
    // A voice counts as missing only after startup and only for a known language; for example a
    // request for "es" with available voices containing only "en" gives true.
    val missingForLanguage = status != AudioStatus.STARTING && languageRequested != null && languageRequested !in voices
    // An error is shown here only when no language is requested or the failing request matches
    // this control's language, so an error from another language's playback stays out of this
    // control.
    val activeErrorLanguage = status == AudioStatus.ERROR && (languageRequested == null || activeLanguage == languageRequested)
    // While speaking, the listen button becomes a stop button, and the note names the language
    // actually playing rather than the one this control asked for.
    if (status == AudioStatus.SPEAKING) {
        Secondary(tr(lang, "Detener audio", "Stop audio")) { audio.stop() }
        val voiceLabel = if (activeLanguage == "es") tr(lang, "español", "Spanish") else tr(lang, "inglés", "English")
        Note(tr(lang, "Reproduciendo en $voiceLabel. Puedes volver a escucharlo al terminar.", "Playing in $voiceLabel. You can listen again when it finishes."))
    } else {
        // Listening is disabled while the engine is starting, since there is no voice to speak
        // with yet.
        Secondary(label ?: tr(lang, "Escuchar", "Listen"), enabled = status != AudioStatus.STARTING, onClick = speak)
    }
    if (status == AudioStatus.STARTING) Note(tr(lang, "Preparando la voz local…", "Preparing the local voice…"))
    // Because && binds tighter than ||, MISSING_VOICE opens the panel on its own only when no
    // language is requested.
    if (missingForLanguage || activeErrorLanguage || status == AudioStatus.MISSING_VOICE && languageRequested == null) {
        Disclosure(tr(lang, "Audio no disponible · Opciones", "Audio unavailable · Options"), lang) {
        // The missing-voice message takes priority; any other reason to show the panel gets the
        // generic playback failure text.
        Text(
            text = if (missingForLanguage) tr(lang, "Falta una voz local en $languageLabel. Puedes seguir con el texto y añadir la voz desde los ajustes del teléfono.", "An installed local $languageLabel voice is needed. You can keep using the text and add a voice in phone settings.")
                else tr(lang, "No se pudo reproducir el audio. Comprueba el volumen multimedia y la voz del teléfono; puedes seguir leyendo.", "Audio could not play. Check media volume and your phone’s voice; you can keep reading."),
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        // Audio is stopped first, then the voice settings screen is tried, then the voice data
        // install screen; the toast appears only if both launches throw.
        TextButton(
            onClick = {
                audio.stop()
                val opened = runCatching {
                    context.startActivity(Intent("com.android.settings.TTS_SETTINGS"))
                }.isSuccess
                if (!opened && runCatching { context.startActivity(Intent("android.speech.tts.engine.INSTALL_TTS_DATA")) }.isFailure) {
                    Toast.makeText(
                        context,
                        tr(lang, "Abre Ajustes del teléfono y busca Texto a voz.", "Open phone Settings and search Text-to-speech."),
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
            modifier = Modifier.heightIn(min = 48.dp)
        ) {
            Text(tr(lang, "Ajustes de voz", "Voice settings"))
        }
        // Asks the engine to re-check installed voices; the observed flows then update this
        // control.
        TextButton({ audio.refreshVoices() }, Modifier.heightIn(min = 48.dp)) { Text(tr(lang, "Volver a comprobar voces", "Check voices again")) }
        }
    }
}
/**
 * The tag uses the question's own bankVersion and never adds the special suffix.
 */
@Composable
fun QuestionHeader(q: Question, p: StudyPreferences, showSupport: Boolean = true) {
    Tag(bankLabel(q.bankVersion, false, p.language) + " · ${q.officialNumber}")
    Text(q.question(p.practiceLanguage), style = MaterialTheme.typography.headlineSmall)
    // The Spanish question appears as support only when showSupport is true; DetailScreen passes
    // false.
    if (showSupport && p.showSpanish && p.practiceLanguage != "es") Text(q.questionEs, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
    // The wording switches between singular and plural on requiredAnswerCount.
    Note(tr(p.language, if (q.requiredAnswerCount == 1) "Se pide una respuesta válida." else "Se piden ${q.requiredAnswerCount} respuestas distintas.", if (q.requiredAnswerCount == 1) "One valid answer is required." else "${q.requiredAnswerCount} distinct answers are required."))
}
/**
 * Questions needing verification first get guidance and a source link; each answer then follows,
 * shown directly or behind a disclosure.
 */
@Composable
fun AnswerContent(q: Question, p: StudyPreferences, open: (String) -> Unit) {
    val language = p.language
    val answers = q.answers(p.practiceLanguage)
    val showSpanish = p.showSpanish && p.practiceLanguage != "es"
    if (q.requiresVerification) {
        // When no specific guidance exists for the question, each text below falls back to a
        // generic message.
        val dynamic = DynamicAnswerGuidance.forQuestion(q)
        Tag(tr(language, "Consulta la fuente oficial", "Check the official source"))
        Text(
            text = dynamic?.title(language) ?: tr(language, "Revisa esta respuesta en la fuente oficial", "Check this answer in the official source"),
            style = MaterialTheme.typography.titleMedium
        )
        Note(
            dynamic?.detail(language) ?: tr(
                language,
                "Depende de un cargo vigente o de tu jurisdicción. Comprueba la fuente oficial antes de estudiar esta respuesta.",
                "This depends on a current officeholder or your jurisdiction. Check the official source before studying this answer."
            )
        )
        Note(tr(language, "Esta pregunta se practica sin calificación.", "This question is for practice only and is ungraded."))
        // Without specific guidance the link goes to a fixed general page.
        val sourceUrl = dynamic?.sourceUrl ?: "https://www.uscis.gov/citizenship/testupdates"
        TextButton(
            onClick = { open(sourceUrl) },
            modifier = Modifier.heightIn(min = 48.dp)
        ) {
            Text("${dynamic?.sourceLabel(language) ?: tr(language, "Consultar fuente vigente", "Check the current source")} ↗")
        }
    }
    // Answer guidance is shown only for questions not needing verification, and only when it is
    // non-blank.
    if (!q.requiresVerification && q.answerGuidance(language).isNotBlank()) {
        Note(q.answerGuidance(language))
    }
    // Long lists are shortened but still show at least as many answers as are required: 8 answers
    // with 1 required show 4; 8 with 6 required show 6; 6 with 10 required are capped at 6; 5 or
    // fewer are all shown.
    val visibleCount = if (answers.size > 5) maxOf(4, q.requiredAnswerCount).coerceAtMost(answers.size) else answers.size
    repeat(visibleCount) { index -> AnswerOption(answers, showSpanish, q, index) }
    if (visibleCount < answers.size) {
        Disclosure(tr(language, "Ver otras ${answers.size - visibleCount} opciones", "Show ${answers.size - visibleCount} more options"), language) {
            // Hidden answers continue from visibleCount, so each index still lines up with its
            // Spanish counterpart.
            repeat(answers.size - visibleCount) { offset -> AnswerOption(answers, showSpanish, q, visibleCount + offset) }
        }
    }
    // The attribution appears whenever Spanish text is visible, chosen by whether
    // translationStatus contains the official-Spanish marker.
    if (showSpanish || p.practiceLanguage == "es") Text(
        if (q.translationStatus.contains("official-spanish")) tr(language, "Español basado en la traducción de USCIS.", "Spanish text based on the USCIS translation.")
        else tr(language, "Traducción de apoyo de guiacivica.example.", "Study translation by guiacivica.example."),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium
    )
}
/**
 * A bullet is added only when there is more than one answer. The Spanish counterpart at the same
 * index is skipped when it is missing or equal after trimming, as with names written the same in
 * both languages.
 */
@Composable private fun AnswerOption(answers: List<String>, showSpanish: Boolean, question: Question, index: Int) {
    val answer = answers[index]
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(if (answers.size == 1) answer else "•  $answer", style = MaterialTheme.typography.bodyLarge)
        if (showSpanish) question.answersEs.getOrNull(index)?.takeIf { it.trim() != answer.trim() }?.let { Note(it) }
    }
}
/**
 * The reveal flag is saved per question id, so another question starts with its answers hidden
 * again.
 */
@Composable
fun DetailScreen(q: Question, progress: QuestionProgress?, p: StudyPreferences, audio: LocalAudio, favorite: () -> Unit, practice: () -> Unit, open: (String) -> Unit, busy: Boolean = false, activeSession: Boolean = false) {
    val language = p.language
    var revealed by rememberSaveable(q.id) { mutableStateOf(false) }
    Page {
        QuestionHeader(q, p, showSupport = false)
        // Reads the question aloud in the practice language at the preferred speech rate.
        AudioControls(audio, language, p.practiceLanguage, speak = { audio.speak(q.question(p.practiceLanguage), p.practiceLanguage, p.speechRate) })
        if (!revealed) Panel(accent = true) {
            Text(tr(language, "Primero, intenta responder", "First, try to answer"), style = MaterialTheme.typography.titleMedium)
            Note(tr(language, "Responde en voz alta y luego compara.", "Say your answer out loud, then compare."))
            // Playback is stopped before the answers appear, so a running question readout ends
            // first.
            Primary(tr(language, "Ver respuestas", "Show answers")) { audio.stop(); revealed = true }
        } else Panel {
            Text(tr(language, "Respuestas para comparar", "Answers to compare"), style = MaterialTheme.typography.titleLarge)
            AnswerContent(q, p, open)
            // Answers are joined with ". " so the voice pauses between items.
            AudioControls(audio, language, p.practiceLanguage, if (q.requiresVerification) tr(language, "Escuchar orientación", "Listen to guidance") else tr(language, "Escuchar respuestas", "Listen to answers"), speak = { audio.speak(q.answers(p.practiceLanguage).joinToString(". "), p.practiceLanguage, p.speechRate) })
            // Hiding also stops playback, as any answer readout would otherwise keep going with
            // the answers hidden.
            TextButton({ audio.stop(); revealed = false }, Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(tr(language, "Ocultar respuestas", "Hide answers")) }
        }
        if (activeSession) Note(tr(language, "Termina la sesión guardada antes de practicar esta pregunta por separado.", "Finish your saved session before practicing this question on its own."))
        // Practice becomes the primary action once answers are revealed or a session is active;
        // with an active session the same callback is labelled as continuing that session.
        if (activeSession || revealed) Primary(if (activeSession) tr(language, "Continuar sesión guardada", "Continue saved session") else tr(language, "Practicar esta pregunta", "Practice this question"), enabled = !busy, onClick = practice)
        else Secondary(tr(language, "Practicar esta pregunta", "Practice this question"), enabled = !busy, onClick = practice)
        // A missing progress entry counts as not favorite, so the button offers to save.
        Secondary(tr(language, if (progress?.favorite == true) "Quitar de favoritas" else "Guardar en favoritas", if (progress?.favorite == true) "Remove from favorites" else "Save to favorites"), enabled = !busy, onClick = favorite)
        // The explanation section appears only when there is text for the interface language.
        if (q.explanation(language).isNotBlank()) Disclosure(tr(language, "Entender la respuesta", "Understand the answer"), language) { Text(q.explanation(language)) }
        Note(tr(language, "Estudiar la respuesta no suma aciertos. Para registrar un intento, practica la pregunta.", "Studying the answer adds no credit. Practice the question to record an attempt."))
        // The question's own source address is passed to the open callback.
        TextButton(onClick = { open(q.sourceUrl) }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(tr(language, "Ver pregunta en USCIS ↗", "View question at USCIS ↗")) }
    }
}
