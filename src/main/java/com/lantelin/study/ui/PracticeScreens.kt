/*
 * Builds the Compose screens for civics practice: choosing or resuming a session, answering one
 * question at a time, and reviewing the result. PracticeScreen reads AppState and only reports
 * choices through its start, resume and navigation callbacks. SessionScreen shows the current
 * question of a StudySession in two phases, before and after the answer is revealed, and reports
 * each action through callbacks such as tried, reveal and answer. ResultScreen derives its counts
 * and its repeat list from the finished session through SessionReviews. Every visible string is
 * picked for the user's language through tr, and Metric lays out the result counts.
 */
package com.lantelin.study.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lantelin.study.R
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.AppState
import com.lantelin.study.core.DynamicAnswerGuidance
import com.lantelin.study.core.ExamRules
import com.lantelin.study.core.Grade
import com.lantelin.study.core.Outcome
import com.lantelin.study.core.SessionMode
import com.lantelin.study.core.SessionReviews
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.core.StudySession

// MARK: - Practice

@Composable
fun PracticeScreen(
    state: AppState,
    busy: Boolean,
    start: (SessionMode, Int) -> Unit,
    resume: () -> Unit,
    onEnglish: () -> Unit = {},
    onInterview: () -> Unit = {},
    onCompanion: () -> Unit = {},
) {
    val lang = state.preferences.language
    // The question count starts from preferences.dailyGoal and is then kept per screen across
    // recreation. Later changes to the preference do not reset it, and this screen only passes it
    // to start, never back to preferences.
    var goal by rememberSaveable { mutableIntStateOf(state.preferences.dailyGoal) }
    // The bank and special6520 flag choose the exam rule. Its requiredCorrect, maximumIncorrect
    // and maximumQuestions fill the mock texts, and maximumQuestions also sizes the mock session.
    val rule = ExamRules.rule(state.preferences.bank, state.preferences.special6520)
    // A saved session switches this screen into resume mode: the top panel offers Continue, and
    // the companion entry and the mock panel are hidden, so no second civics session can be
    // started from here.
    val active = state.activeSession
    Page {
        Title(tr(lang, "Practicar", "Practice"), tr(lang, "Elige una actividad y empieza.", "Choose an activity and begin."))
        Panel(elevated = true) {
            Tag(bankLabel(state.preferences.bank, state.preferences.special6520, lang))
            Text(
                if (active != null) tr(lang, "Tu sesión está guardada", "Your session is saved")
                else tr(lang, "Preguntas de cívica", "Civics questions"),
                style = MaterialTheme.typography.titleLarge,
            )
            if (active != null) {
                val kind = when (active.mode) {
                    SessionMode.PRACTICE -> tr(lang, "Práctica cívica", "Civics practice")
                    SessionMode.MOCK -> tr(lang, "Simulacro oral", "Oral simulation")
                    SessionMode.COMPANION -> tr(lang, "Con acompañante", "With a partner")
                }
                // currentIndex is zero-based and the step shown is one-based, so index 0 of a
                // 10-question session appears as step 1 of 10.
                StepProgress(
                    kind,
                    active.currentIndex + 1,
                    active.questions.size, lang,
                )
                // resume carries no mode or count, because the caller continues the saved session
                // as it is.
                Primary(tr(lang, "Continuar sesión", "Continue session"), enabled = !busy, onClick = resume)
            } else {
                Note(tr(lang, "$goal preguntas · A tu ritmo", "$goal questions · At your pace"))
                // The chosen count goes straight to start: with 15 picked in the row below, this
                // calls start(PRACTICE, 15).
                Primary(tr(lang, "Comenzar práctica", "Start practice"), enabled = !busy) {
                    start(SessionMode.PRACTICE, goal)
                }
                Disclosure(tr(lang, "Cambiar cantidad de preguntas", "Change question count"), lang) {
                    // Each option is a value paired with a label, both the same digit string, and
                    // the current goal is matched as a string. toInt on the picked value cannot
                    // fail because every option comes from this fixed list.
                    ChoiceRow(listOf(5, 10, 15, 20).map { "$it" to "$it" }, "$goal") { goal = it.toInt() }
                }
            }
        }

        // More ways to practice: the simulated interview, reading/writing,
        // and companion-assessed civics.
        Section(tr(lang, "Más formas de practicar", "More ways to practice")) {
            // The interview and English entries stay visible even while a civics session is saved.
            // Only the companion entry depends on there being no active session.
            LineAction(
                R.drawable.ic_conversation,
                tr(lang, "Entrevista", "Interview"),
                tr(lang, "Escucha y responde en inglés", "Listen and respond in English"),
                onInterview,
            )
            LineAction(
                R.drawable.ic_english,
                tr(lang, "Inglés", "English"),
                tr(lang, "Lectura, escritura y vocabulario", "Reading, writing and vocabulary"),
                onEnglish,
            )
            if (active == null) {
                LineAction(
                    R.drawable.ic_add_person,
                    tr(lang, "Con acompañante", "With a partner"),
                    tr(lang, "Otra persona te lee las preguntas", "A partner reads you the questions"),
                    onCompanion,
                )
            }
        }

        // Panel with its trailing block is the whole if branch, so the mock panel appears without
        // an active session and the "finish your saved session" note appears with one.
        if (active == null) Panel {
            Text(tr(lang, "Simulacro oral", "Oral simulation"), style = MaterialTheme.typography.titleLarge)
            Note(
                tr(
                    lang,
                    "Meta de ${rule.requiredCorrect} aciertos en hasta ${rule.maximumQuestions} preguntas sin pistas.",
                    "Aim for ${rule.requiredCorrect} correct answers in up to ${rule.maximumQuestions} questions without hints.",
                ),
            )
            Note(
                tr(
                    lang,
                    "Este ejercicio solo incluye preguntas que puedes calificar. Repasa también las respuestas que cambian en Estudiar → Verificar.",
                    "This exercise includes only questions you can grade. Review answers that change under Study → Verify.",
                ),
            )
            // The mock is always started at the rule's maximum question count. These texts
            // describe an early end once the correct or incorrect limit is reached, but that
            // ending is decided outside this screen.
            Secondary(tr(lang, "Comenzar simulacro", "Start simulation"), enabled = !busy) {
                start(SessionMode.MOCK, rule.maximumQuestions)
            }
            Disclosure(tr(lang, "Cómo funciona el simulacro", "How the simulation works"), lang) {
                Note(
                    tr(
                        lang,
                        "Las preguntas se eligen al azar y no se repiten. Si evalúas todas las respuestas sin ayuda, terminas al alcanzar ${rule.requiredCorrect} aciertos o ${rule.maximumIncorrect} errores.",
                        "Questions are random and never repeat. If all answers are assessed and unassisted, the session ends at ${rule.requiredCorrect} correct or ${rule.maximumIncorrect} incorrect answers.",
                    ),
                )
                Note(
                    tr(
                        lang,
                        "Si hay respuestas con ayuda o sin evaluar, completas las ${rule.maximumQuestions} preguntas y recibes un resumen sin calificación.",
                        "With any assisted or unassessed answer, you complete all ${rule.maximumQuestions} questions and get a summary without a score.",
                    ),
                )
                Note(
                    tr(
                        lang,
                        "En la entrevista también pueden preguntarte datos que cambian, como quién ocupa un cargo público.",
                        "Your interview may also include questions with changing answers, such as who holds a public office.",
                    ),
                )
            }
        } else Note(
            tr(
                lang,
                "Termina la sesión guardada para iniciar otro tipo de práctica cívica.",
                "Finish your saved session to start another type of civics practice.",
            ),
        )
        // The disclaimer sits outside the if/else, so it shows in both states.
        Note(tr(lang, "Práctica educativa con autoevaluación. No es una calificación de USCIS.", "Educational self-assessment. This is not a USCIS score."))
    }
}

@Composable
fun SessionScreen(
    session: StudySession,
    p: StudyPreferences,
    audio: LocalAudio,
    busy: Boolean,
    tried: (String) -> Unit,
    reveal: (String) -> Unit,
    answer: (String, Grade, Int) -> Unit,
    pause: () -> Unit,
    open: (String) -> Unit,
) {
    // With no current question the function returns before drawing anything, so the screen stays
    // empty rather than failing.
    val question = session.currentQuestion ?: return
    val lang = p.language
    // The acknowledgement is kept per session and question only.
    var acknowledged by rememberSaveable(session.id, question.id) { mutableStateOf(false) }
    // In a mock the "see the answer" button is hidden and the question header is not marked as a
    // heading.
    val mock = session.mode == SessionMode.MOCK
    // Key on the question and the revealed flag so per-card state starts
    // fresh after a question change or a reveal.
    key(session.id, question.id, session.revealed) {
    Page {
        StepProgress(
            if (mock) tr(lang, "Simulacro oral", "Oral simulation") else tr(lang, "Práctica cívica", "Civics practice"),
            session.currentIndex + 1,
            session.questions.size, lang,
        )
        // Before the reveal the user answers aloud and then compares or asks for the answer. After
        // it, they grade against the shown answer.
        if (!session.revealed) {
            Panel {
                QuestionHeader(question, p, showSupport = !mock)
                if (session.special6520) Tag("65/20")
                // The play action reads the question in practiceLanguage at the user's speechRate,
                // which can differ from the interface language lang.
                AudioControls(
                    audio,
                    lang,
                    p.practiceLanguage,
                    null,
                ) { audio.speak(question.question(p.practiceLanguage), p.practiceLanguage, p.speechRate) }
            }
            Text(
                tr(lang, "Responde en voz alta y luego compara.", "Answer out loud, then compare."),
                style = MaterialTheme.typography.bodyLarge,
            )
            // Speech is stopped before the callback, so audio for the question does not keep
            // playing over the comparison view.
            Primary(tr(lang, "Ya respondí · Comparar", "I answered · Compare"), enabled = !busy) {
                audio.stop(); tried(question.id)
            }
            if (!mock) Secondary(tr(lang, "Necesito ver la respuesta", "I need to see the answer"), enabled = !busy) {
                audio.stop(); reveal(question.id)
            }
            Note(tr(lang, "Tu voz no se graba.", "Your voice is not recorded."))
        } else {
            Text(
                question.question(p.practiceLanguage),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.semantics { heading() },
            )
            // The Spanish text is added only when it is turned on and the practice language is not
            // already "es", so it never shows twice.
            if (p.showSpanish && p.practiceLanguage != "es") Note(question.questionEs)
            Panel(elevated = true) {
                Text(tr(lang, "Compara tu respuesta", "Compare your answer"), style = MaterialTheme.typography.titleLarge)
                AnswerContent(question, p, open)
                // Verification questions are skipped here because they take their own path below
                // and never earn credit, assisted or not.
                if (session.assisted && !question.requiresVerification) Note(
                    tr(lang, "Este intento se guarda como práctica con ayuda.", "This attempt is saved as assisted practice."),
                )
            }
            // A question whose answer needs verification can only be recorded as UNASSESSED with a
            // count of 0. The correct and review buttons do not appear for it.
            if (question.requiresVerification) {
                Primary(tr(lang, "Continuar sin evaluar", "Continue without grading"), enabled = !busy) {
                    answer(question.id, Grade.UNASSESSED, 0)
                }
            } else {
                // The toggle appears only when several answers are required, and it gates the
                // correct button below.
                if (question.requiredAnswerCount > 1) {
                    Toggle(
                        tr(lang, "Di ${question.requiredAnswerCount} respuestas distintas", "I gave ${question.requiredAnswerCount} distinct answers"),
                        tr(lang, "Los sinónimos cuentan como una sola respuesta.", "Synonyms count as one answer."),
                        acknowledged,
                    ) { acknowledged = it }
                }
                // For a question needing 2 answers, the button stays disabled until the toggle is
                // on. A CORRECT grade sends requiredAnswerCount as the count, while every other
                // grade sends 0.
                Primary(
                    if (session.assisted) tr(lang, "Lo entendí · Seguir", "I understand · Continue")
                    else tr(lang, "Mi respuesta fue correcta", "My answer was correct"),
                    enabled = !busy && (question.requiredAnswerCount == 1 || acknowledged),
                ) { answer(question.id, Grade.CORRECT, question.requiredAnswerCount) }
                Secondary(tr(lang, "Necesito repasar", "I need to review"), enabled = !busy) {
                    answer(question.id, Grade.REVIEW, 0)
                }
                // This action is drawn full width with a minimum height of 48dp, so it lines up
                // with the primary and secondary buttons above it.
                TextButton(
                    onClick = { answer(question.id, Grade.UNASSESSED, 0) },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                ) { Text(tr(lang, "No estoy seguro · No evaluar", "Not sure · Leave unassessed")) }
            }
        }
        // Pause is offered in both phases and stops any speech before handing control back.
        PauseAction(lang, !busy) { audio.stop(); pause() }
    }
    } // key
}

// MARK: - Results

@Composable
fun ResultScreen(session: StudySession, lang: String, home: () -> Unit, review: (StudySession) -> Unit, open: (String) -> Unit) {
    // The selection holds two lists: the questions offered for a repeat session and the
    // verification questions, which are counted separately.
    val selection = SessionReviews.select(session)
    val recorded = SessionReviews.recordedAttempts(session)
    // Only attempts on questions without verification are counted as correct or as needing work.
    // For example, 10 recorded attempts with 6 correct and 2 graded REVIEW leave otherCount at 2,
    // covering assisted, unassessed and verification attempts.
    val correct = recorded.count { (q, a) -> !q.requiresVerification && a.independentlyCorrect }
    val needsWork = recorded.count { (q, a) -> !q.requiresVerification && a.assessed && a.grade == Grade.REVIEW }
    val otherCount = recorded.size - correct - needsWork
    // This when lists every Outcome without an else, so adding an outcome forces a title to be
    // chosen here.
    val title = when (session.outcome) {
        Outcome.PASSED -> tr(lang, "Objetivo del simulacro alcanzado", "Simulation target reached")
        Outcome.INCOMPLETE -> tr(lang, "Simulacro sin calificación", "Unscored simulation")
        Outcome.NEEDS_REVIEW -> tr(lang, "Simulacro para repasar", "Simulation needs review")
        Outcome.CANCELLED -> tr(lang, "Sesión cancelada", "Session cancelled")
        Outcome.COMPLETED -> tr(lang, "Práctica completada", "Practice complete")
        Outcome.IN_PROGRESS -> tr(lang, "Práctica en curso", "Practice in progress")
    }
    Page {
        Tag(bankLabel(session.bankVersion, session.special6520, lang))
        // In companion mode the subtitle credits the partner, since that person did the grading.
        Title(
            title,
            if (session.mode == SessionMode.COMPANION) {
                tr(lang, "Este resumen refleja la evaluación de tu acompañante.", "This summary reflects your partner’s assessment.")
            } else {
                tr(lang, "Este resumen refleja tu autoevaluación.", "This summary reflects your self-assessment.")
            },
        )
        Panel(elevated = true) {
            Metric(tr(lang, "Correctas sin ayuda", "Correct without help"), "$correct")
            Metric(tr(lang, "Respuestas para corregir", "Answers to correct"), "$needsWork")
            Metric(tr(lang, "Con ayuda o sin evaluar", "Assisted or unassessed"), "$otherCount")
        }
        // INCOMPLETE is the unscored mock case, so the metrics above are shown without any pass or
        // fail verdict.
        if (session.outcome == Outcome.INCOMPLETE) Note(
            tr(
                lang,
                "Hubo respuestas con ayuda o sin evaluar. No se emite aprobado/reprobado.",
                "Some answers were assisted or unassessed. No pass/fail result is issued.",
            ),
        )
        Panel {
            Text(tr(lang, "Tu próximo repaso", "Your next review"), style = MaterialTheme.typography.titleLarge)
            if (selection.questions.isNotEmpty()) {
                Note(
                    tr(
                        lang,
                        "Repasa las preguntas que aún no acertaste sin ayuda, con las respuestas de esta sesión.",
                        "Review questions you haven’t yet answered correctly on your own, using this session’s answers.",
                    ),
                )
                // The label switches between singular and plural. review receives the whole
                // session rather than the selection.
                Primary(
                    if (selection.questions.size == 1) tr(lang, "Repetir 1 pregunta", "Repeat 1 question")
                    else tr(lang, "Repetir ${selection.questions.size} preguntas", "Repeat ${selection.questions.size} questions"),
                ) { review(session) }
            } else {
                Text(
                    tr(lang, "No hay preguntas para repetir", "No questions to repeat"),
                    style = MaterialTheme.typography.titleMedium,
                )
                // The first matching branch wins. A cancelled session that also has verification
                // questions shows the cancellation message, and the all-correct message appears
                // only for a completed, uncancelled session with recorded answers and nothing to
                // verify.
                Note(
                    when {
                        session.outcome == Outcome.CANCELLED -> tr(lang, "Esta sesión se canceló. Puedes comenzar una práctica nueva desde Inicio.", "This session was cancelled. You can start a new practice from Home.")
                        !session.completed -> tr(lang, "Completa la sesión para preparar un repaso.", "Complete the session to prepare a review.")
                        selection.verificationQuestions.isNotEmpty() -> tr(lang, "Las preguntas que requieren verificación se revisan por separado.", "Questions requiring verification are reviewed separately.")
                        recorded.isEmpty() -> tr(lang, "Esta sesión no tiene respuestas registradas.", "This session has no recorded answers.")
                        else -> tr(lang, "Todas las respuestas registradas fueron correctas sin ayuda.", "All recorded answers were correct without help.")
                    },
                )
            }
            // The verification count is shown whether or not there are questions to repeat.
            if (selection.verificationQuestions.isNotEmpty()) {
                Note(
                    tr(
                        lang,
                        "Por verificar · ${selection.verificationQuestions.size}. Consulta las fuentes oficiales más abajo.",
                        "To verify · ${selection.verificationQuestions.size}. Check the official sources below.",
                    ),
                )
            }
        }
        Secondary(tr(lang, "Volver", "Go back"), onClick = home)
        Note(
            tr(
                lang,
                "Es una medida educativa. No es un resultado de USCIS ni una garantía de aprobar.",
                "This is an educational measure. It is not a USCIS result or a guarantee of passing.",
            ),
        )
        Section(tr(lang, "Tu sesión, pregunta a pregunta", "Your session, question by question")) {
            // One panel is drawn per recorded attempt, in the order recordedAttempts returns them.
            recorded.forEach { (question, attempt) ->
                Panel {
                    Text("${question.officialNumber}. ${question.question(lang)}", style = MaterialTheme.typography.titleMedium)
                    // The status is spelled out, not only shown by color.
                    Text(
                        when {
                            question.requiresVerification || attempt.dynamicUnverified ->
                                tr(lang, "Pendiente de verificar · Sin evaluar", "Needs verification · Unassessed")
                            attempt.assisted -> tr(lang, "Con ayuda · Sin acierto independiente", "Assisted · No independent credit")
                            !attempt.assessed -> tr(lang, "Sin evaluar", "Unassessed")
                            attempt.independentlyCorrect -> tr(lang, "Correcta sin ayuda", "Correct without help")
                            else -> tr(lang, "Respuesta para corregir", "Answer to correct")
                        },
                        color = MaterialTheme.colorScheme.primary,
                    )
                    // This uses the same condition as the first status branch, so every "needs
                    // verification" row gets a source button.
                    if (question.requiresVerification || attempt.dynamicUnverified) {
                        // Opens the dynamic answer's source, else the question's own.
                        TextButton(
                            onClick = {
                                open(DynamicAnswerGuidance.forQuestion(question)?.sourceUrl ?: question.sourceUrl)
                            },
                            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                        ) { Text(tr(lang, "Ver fuente oficial ↗", "View official source ↗")) }
                    }
                }
            }
        }
    }
}

/**
 * A label on the left takes all remaining width, and the value sits at its natural width on the
 * right. Top alignment keeps the value level with the label's first line when the label wraps.
 */
@Composable
fun Metric(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        Text(value, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleLarge)
    }
}
