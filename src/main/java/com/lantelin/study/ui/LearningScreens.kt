/*
 * Presents the English-practice flow: a hub listing each LearningKind with how many of its
 * exercises have been attempted, a lesson that steps through a queue from
 * LearningRules.nextLesson, and a completion page that offers another lesson. LearningScreen holds
 * which module is open, the queue and the position in it, all in rememberSaveable, and hands the
 * current exercise to LearningExerciseScreen under a key so each exercise starts with fresh state.
 * The exercise screen lets the learner try, reveal a model and rate the attempt. It then calls
 * onRecord and waits for the stored attempt count to rise before moving on through onNext.
 */
package com.lantelin.study.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.unit.dp
import com.lantelin.study.R
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.AppState
import com.lantelin.study.core.LearningCatalog
import com.lantelin.study.core.LearningExercise
import com.lantelin.study.core.LearningKind
import com.lantelin.study.core.LearningRules

@Composable
fun LearningScreen(
    state: AppState,
    audio: LocalAudio,
    busy: Boolean,
    onRecord: (String, Boolean, Boolean) -> Unit,
    onExit: () -> Unit,
    onSource: (String) -> Unit,
    initialKind: LearningKind? = null
) {
    val lang = state.preferences.language
    // A null module key means the hub is shown. An initialKind opens straight into that module's
    // lesson, and the queue below is built for it at the same time.
    var moduleKey by rememberSaveable { mutableStateOf(initialKind?.key) }
    // Lesson queue kept as exercise ids joined by '|' so it can be saved across recreation.
    var queueIds by rememberSaveable { mutableStateOf(initialKind?.let { LearningRules.nextLesson(it, state.learningProgress).joinToString("|") { item -> item.id } }.orEmpty()) }
    // Position in the queue. It equals exercises.size once the last exercise has advanced, and
    // that makes current null and shows the completion page.
    var index by rememberSaveable { mutableIntStateOf(0) }
    // Bumped on every startLesson. A new lesson whose first exercise has the same id as before
    // still gets a new key, so that screen's saved flags such as revealed and completed start
    // over.
    var lessonKey by rememberSaveable { mutableIntStateOf(0) }
    // Ids that LearningCatalog.byId does not know are dropped by mapNotNull. If nothing resolves,
    // current is null and the completion page shows without its continue panel.
    val exercises = queueIds.split('|').mapNotNull { LearningCatalog.byId[it] }
    val current = exercises.getOrNull(index)
    // Returns to the hub by clearing the module, queue and index together, so a later lesson never
    // reuses a stale position.
    fun hub() { audio.stop(); moduleKey = null; queueIds = ""; index = 0 }
    fun startLesson(kind: LearningKind) {
        // Ignored while busy so a new queue is not built during a pending save.
        if (busy) return
        audio.stop()
        queueIds = LearningRules.nextLesson(kind, state.learningProgress).joinToString("|") { it.id }
        index = 0
        lessonKey += 1
        moduleKey = kind.key
    }
    // Back is only intercepted inside a module, where it goes to the hub. On the hub the system
    // handles it.
    BackHandler(enabled = moduleKey != null) { hub() }
    Box(Modifier.fillMaxSize().imePadding(), contentAlignment = Alignment.TopStart) {
        when {
            moduleKey == null -> Page {
                Title(tr(lang, "Practica inglés", "Practice English"), tr(lang, "Cinco ejercicios por actividad.", "Five exercises per activity."))
                LearningKind.entries.forEach { k ->
                    val count = LearningCatalog.exercises.count { it.kind == k }
                    // An exercise counts as practiced once it has at least one stored attempt.
                    // With 12 reading exercises of which 3 have attempts, the line reads "3/12".
                    val done = LearningCatalog.exercises.filter { it.kind == k }.count { (state.learningProgress[it.id]?.attempts ?: 0) > 0 }
                    val icon = when (k) { LearningKind.READING -> R.drawable.ic_study; LearningKind.WRITING -> R.drawable.ic_practice; LearningKind.VOCABULARY -> R.drawable.ic_language }
                    val detail = when (k) { LearningKind.READING -> tr(lang, "Lee en voz alta", "Read aloud"); LearningKind.WRITING -> tr(lang, "Escucha y escribe", "Listen and write"); LearningKind.VOCABULARY -> tr(lang, "Descubre y recuerda palabras", "Discover and recall words") }
                    LineAction(icon, learningTitle(k, lang), detail + tr(lang, " · $done/$count practicados", " · $done/$count practiced")) { startLesson(k) }
                }
                Note(tr(lang, "Tu progreso en inglés se guarda por separado del de cívica. Tú evalúas cada intento.", "You assess each attempt. Your English progress is saved separately from civics."))
                Disclosure(tr(lang, "Cómo practicar inglés", "How to practice English"), lang) {
                    Note(tr(lang, "Lee, escucha o escribe y compara con el modelo. La app no graba ni califica tu voz.", "Read, listen or write, then compare with the model. The app does not record or grade your voice."))
                    Note(tr(lang, "StudyMaker.example preparó estos ejercicios con vocabulario de USCIS. Las frases son de práctica y pueden ser distintas a las del examen.", "StudyMaker.example created these exercises using USCIS vocabulary. The practice sentences may differ from those on the test."))
                    TextButton(onClick = { onSource("https://www.uscis.gov/sites/default/files/document/guides/reading_vocab.pdf") }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(tr(lang, "Vocabulario de lectura · USCIS ↗", "Reading vocabulary · USCIS ↗")) }
                    TextButton(onClick = { onSource("https://www.uscis.gov/sites/default/files/document/guides/writing_vocab.pdf") }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(tr(lang, "Vocabulario de escritura · USCIS ↗", "Writing vocabulary · USCIS ↗")) }
                }
            }
            // The queue is exhausted, or it resolved to no exercises.
            current == null -> Page {
                // The index shows how many exercises were gone through. After five advances it is
                // 5.
                Title(tr(lang, "Lección completada", "Lesson complete"), tr(lang, "Guardamos los $index ejercicios de esta lección.", "All $index exercises from this lesson are saved."))
                // The next lesson reuses the kind of the first queued exercise. Without one, the
                // continue panel is skipped.
                val first = exercises.firstOrNull()?.kind
                if (first != null) Panel(emphasized = true) { Tag(learningTitle(first, lang)); Text(tr(lang, "¿Seguimos practicando?", "Ready to keep practicing?"), style = MaterialTheme.typography.titleLarge); Note(tr(lang, "La siguiente lección empieza con los ejercicios que menos has practicado.", "The next lesson starts with your least-practiced exercises.")); Primary(tr(lang, "Practicar 5 más", "Practice 5 more"), enabled = !busy) { startLesson(first) } }
                // Performs the same reset as hub().
                Secondary(tr(lang, "Ver módulos de inglés", "See English modules")) { audio.stop(); moduleKey = null; queueIds = ""; index = 0 }
                TextButton(onClick = onExit, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(tr(lang, "Salir de inglés", "Leave English")) }
            }
            else -> key(lessonKey, current.id) {
                // Positions are passed 1-based, so the first of five is "1/5". The onNext lambda
                // stops audio before advancing, so speech does not carry over into the next
                // exercise.
                LearningExerciseScreen(current, index + 1, exercises.size, state, audio, busy, onRecord, { audio.stop(); index += 1 }, ::hub, onSource)
            }
        }
    }
}

/**
 * Shows one exercise in two phases split by revealed: the attempt, then the model with
 * self-assessment. The learner's choice is sent through onRecord, and the screen advances only
 * after the progress store reflects the new attempt.
 */
@Composable
private fun LearningExerciseScreen(exercise: LearningExercise, current: Int, total: Int, state: AppState, audio: LocalAudio, busy: Boolean, onRecord: (String, Boolean, Boolean) -> Unit, onNext: () -> Unit, onHub: () -> Unit, onSource: (String) -> Unit) {
    val preferences = state.preferences
    val lang = preferences.language
    val keyboard = LocalSoftwareKeyboardController.current
    // revealed flips to the model view. assisted only ever becomes true, because audio help or
    // "show model" marks the attempt as assisted for the rest of this exercise. typed holds the
    // dictation text.
    var revealed by rememberSaveable { mutableStateOf(false) }; var assisted by rememberSaveable { mutableStateOf(false) }; var typed by rememberSaveable { mutableStateOf("") }
    // listened gates writing comparison on having played the dictation. requested and
    // requestedAttempts track a pending save. completed is set once that save is seen.
    var listened by rememberSaveable { mutableStateOf(false) }; var requested by rememberSaveable { mutableStateOf(false) }; var requestedAttempts by rememberSaveable { mutableIntStateOf(0) }; var completed by rememberSaveable { mutableStateOf(false) }
    // The stored attempt count for this exercise, 0 when none. The effect below compares it with
    // requestedAttempts to detect the save.
    val attempts = state.learningProgress[exercise.id]?.attempts ?: 0
    // Advances once the requested attempt is stored; drops the request if saving failed.
    LaunchedEffect(attempts, state.error, requested, busy) { if (requested && attempts >= requestedAttempts) { completed = true; requested = false; onNext() } else if (requested && state.error != null && !busy) requested = false }
    // Inputs lock while a save is running, awaiting confirmation or already done, so one exercise
    // cannot be recorded twice.
    val interactive = !busy && !requested && !completed
    // Leaving for the hub stays disabled during a pending save, so the confirmation effect is not
    // lost mid-flight.
    val allowHubChange = !requested && !busy
    // Hides the keyboard and stops speech before showing the model. withHelp is ORed in, so an
    // earlier assisted state is never cleared.
    fun reveal(withHelp: Boolean) { keyboard?.hide(); audio.stop(); assisted = assisted || withHelp; revealed = true }
    // Targets one more than the current count. With 2 stored attempts it waits for 3. The recorded
    // "recalled" value comes from LearningRules.independentlyRecalled, which combines the
    // learner's own rating with assisted.
    fun submit(recalled: Boolean) { if (busy || requested || completed) return; audio.stop(); keyboard?.hide(); requestedAttempts = attempts + 1; requested = true; onRecord(exercise.id, LearningRules.independentlyRecalled(recalled, assisted), assisted) }
    // Keying on revealed recreates the page content when switching phases, so remembered state
    // inside it does not carry from the attempt view to the model view.
    key(revealed) {
        Page {
            StepProgress(learningTitle(exercise.kind, lang), current, total, lang)
            // Before the reveal, each kind has its own attempt UI.
            if (!revealed) when (exercise.kind) {
                LearningKind.READING -> {
                    Panel(emphasized = true) { EnglishText(exercise.textEn); Note(tr(lang, "Lee la pregunta en voz alta. No necesitas responderla.", "Read the question aloud. You don’t need to answer it.")) }
                    Primary(tr(lang, "Ya la leí · Comparar", "I read it · Compare"), enabled = interactive) { reveal(false) }
                    // Reading with audio counts as help. assisted becomes true once speak returns
                    // true and then stays true.
                    AudioControls(audio, lang, "en", tr(lang, "Escuchar con ayuda", "Listen with help")) { assisted = audio.speak(exercise.spokenEn, "en", preferences.speechRate) || assisted }
                    if (assisted) Note(tr(lang, "Usaste el audio. Este intento se guardará con ayuda.", "You used audio. This attempt will be saved as assisted."))
                }
                LearningKind.WRITING -> {
                    // listened follows the same sticky pattern, turning true on the first speak
                    // that returns true.
                    Panel(emphasized = true) { Text(tr(lang, "Escucha y escribe en inglés", "Listen and write in English"), style = MaterialTheme.typography.titleLarge); Note(tr(lang, "Escucha el dictado al menos una vez. Puedes repetirlo.", "Play the dictation at least once. You can replay it.")); AudioControls(audio, lang, "en", tr(lang, "Escuchar dictado", "Listen to dictation")) { listened = audio.speak(exercise.spokenEn, "en", preferences.speechRate) || listened } }
                    // Input is capped at 300 characters. Auto-correct is off, so the comparison
                    // sees exactly what the learner typed.
                    OutlinedTextField(typed, { typed = it.take(300) }, modifier = Modifier.fillMaxWidth(), enabled = interactive, label = { Text(tr(lang, "Escribe la frase aquí", "Write the sentence here")) }, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, autoCorrectEnabled = false, keyboardType = KeyboardType.Ascii), minLines = 3)
                    // Comparing without help needs both non-blank text and at least one successful
                    // playback. The other path is the assisted "show model" button.
                    Primary(tr(lang, "Comparar mi frase", "Compare my sentence"), enabled = interactive && typed.isNotBlank() && listened) { reveal(false) }
                    Secondary(tr(lang, "Ver modelo · Practicar con ayuda", "Show model · Practice with help"), enabled = interactive) { reveal(true) }
                    Note(tr(lang, "Si no tienes audio, abre el modelo y copia la frase. Practica también a mano.", "If audio is unavailable, open the model and copy the sentence. Practice by hand too."))
                }
                LearningKind.VOCABULARY -> {
                    // Unlike reading, playing vocabulary audio does not mark the attempt as
                    // assisted.
                    Panel(emphasized = true) { EnglishText(exercise.textEn); Note(tr(lang, "Di qué significa esta palabra o expresión. Después comprueba la traducción.", "Say what this word or phrase means. Then check the translation.")); AudioControls(audio, lang, "en") { audio.speak(exercise.spokenEn, "en", preferences.speechRate) } }
                    Primary(tr(lang, "Ya lo intenté · Ver significado", "I tried · Show meaning"), enabled = interactive) { reveal(false) }
                    Secondary(tr(lang, "Necesito ver el significado", "I need to see the meaning"), enabled = interactive) { reveal(true) }
                }
            } else {
                // The Spanish text always appears for vocabulary, where it is the answer. Other
                // kinds show it only when the showSpanish preference is on.
                Panel(emphasized = true) { Text(tr(lang, "Modelo para comparar", "Model for comparison"), style = MaterialTheme.typography.titleMedium); EnglishText(exercise.textEn); if (preferences.showSpanish || exercise.kind == LearningKind.VOCABULARY) Text(exercise.textEs, style = MaterialTheme.typography.bodyLarge); AudioControls(audio, lang, "en") { audio.speak(exercise.spokenEn, "en", preferences.speechRate) } }
                if (exercise.kind == LearningKind.WRITING) {
                    // After an assisted reveal, the writing field is shown again so the learner
                    // can copy the model. It is hidden once the attempt is completed.
                    if (assisted && !completed) OutlinedTextField(typed, { typed = it.take(300) }, modifier = Modifier.fillMaxWidth(), enabled = interactive, label = { Text(tr(lang, "Copia el modelo para practicar", "Copy the model to practice")) }, supportingText = { Text(tr(lang, "Este ejercicio se guardará con ayuda.", "This exercise will be saved as assisted.")) }, keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences, autoCorrectEnabled = false, keyboardType = KeyboardType.Ascii), minLines = 3)
                    if (typed.isNotBlank()) Panel {
                        if (!assisted) { Text(tr(lang, "Lo que escribiste", "What you wrote"), style = MaterialTheme.typography.titleMedium); EnglishText(typed, prominent = false) }
                        // LearningRules.sameWords decides which hint appears. The matching hint
                        // asks the learner to check capitalization and punctuation themselves.
                        Note(if (LearningRules.sameWords(typed, exercise.textEn)) tr(lang, "Las palabras coinciden. Revisa las mayúsculas y los signos de puntuación.", "The words match. Check your capitalization and punctuation.") else tr(lang, "Hay diferencias. Compara tu frase con el modelo palabra por palabra.", "Some words differ. Compare your sentence to the model one word at a time."))
                    } else Note(tr(lang, "Copia el modelo aquí o en papel y practícalo antes de continuar.", "Copy the model here or on paper and practice before continuing."))
                }
                if (exercise.kind == LearningKind.READING) Note(tr(lang, "¿Leíste las palabras y se entendió la pregunta? Usa el audio como referencia.", "Did you read the words clearly enough to understand the question? Use the audio as a guide."))
                if (assisted && exercise.kind != LearningKind.WRITING) Note(tr(lang, "Este intento se guarda como práctica con ayuda.", "This attempt is saved as assisted practice."))
                // Shown once the save is confirmed. The button label switches to "finish" when
                // current equals total, such as 5 of 5.
                if (completed) { Text(tr(lang, "Intento guardado", "Attempt saved"), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite }); Primary(tr(lang, if (current == total) "Terminar práctica" else "Siguiente ejercicio", if (current == total) "Finish practice" else "Next exercise"), enabled = !busy, onClick = onNext) }
                else {
                    // The label reflects the state: "Saving…" while waiting, a with-help wording
                    // when assisted, otherwise a success wording. Both of the last two submit
                    // recalled = true.
                    Primary(if (requested) tr(lang, "Guardando…", "Saving…") else if (assisted) tr(lang, "Lo practiqué con ayuda", "I practiced with help") else tr(lang, "Lo hice bien · Siguiente", "I did well · Next"), enabled = interactive) { submit(true) }
                    // The "review" option submits recalled = false. It is offered only for
                    // unassisted attempts.
                    if (!assisted) Secondary(tr(lang, "Repasar · Siguiente", "Review · Next"), enabled = interactive) { submit(false) }
                }
            }
            // The keyboard is hidden before leaving so it does not stay open over the hub.
            TextButton(onClick = { keyboard?.hide(); onHub() }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp), enabled = allowHubChange) { Text(tr(lang, "Elegir otra actividad", "Choose another activity")) }
            Note(tr(lang, "Los intentos que confirmas se guardan. Una respuesta sin confirmar no se cuenta.", "Confirmed attempts are saved. An unconfirmed answer is not counted."))
            // Reading and vocabulary exercises link to the reading-vocabulary guide unless they
            // are flagged only as writing vocabulary. Writing exercises always link to the
            // writing-vocabulary guide.
            TextButton(onClick = { onSource(if (exercise.kind != LearningKind.WRITING && (!exercise.writingVocabulary || exercise.readingVocabulary)) "https://www.uscis.gov/sites/default/files/document/guides/reading_vocab.pdf" else "https://www.uscis.gov/sites/default/files/document/guides/writing_vocab.pdf") }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text(tr(lang, "Fuente del vocabulario · USCIS ↗", "Vocabulary source · USCIS ↗")) }
        }
    }
}

@Composable
private fun EnglishText(text: String, prominent: Boolean = true) {
    // The whole string is tagged with the en-US locale, so the English text keeps an English
    // locale even when the app language is Spanish.
    val english = buildAnnotatedString { pushStyle(SpanStyle(localeList = LocaleList("en-US"))); append(text); pop() }
    Text(english, style = if (prominent) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.bodyLarge)
}

/**
 * Maps each LearningKind to its localized title, used by the hub rows, the completion tag and the
 * step header.
 */
internal fun learningTitle(kind: LearningKind, lang: String) = when (kind) { LearningKind.READING -> tr(lang, "Lectura", "Reading"); LearningKind.WRITING -> tr(lang, "Escritura", "Writing"); LearningKind.VOCABULARY -> tr(lang, "Vocabulario", "Vocabulary") }
