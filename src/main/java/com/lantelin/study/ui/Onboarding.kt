/*
 * Runs the first-run flow and the exam-bank chooser. Onboarding keeps a saveable step index and
 * draws either the welcome page or the test-choice page. Every preference change goes out through
 * save as a copied StudyPreferences, and the screen redraws from the new value passed back in.
 * BankPicker, used on the second page, writes the bank together with bankConfirmed, can suggest a
 * bank from a typed filing date that is never saved, and toggles the 65/20 flag. Links go out
 * through the open callback rather than being launched here.
 */
package com.lantelin.study.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.lantelin.study.R
import com.lantelin.study.audio.LocalAudio
import com.lantelin.study.core.ExamRules
import com.lantelin.study.core.StudyPreferences
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Locale

/**
 * Target of the official-conditions button in BankPicker's 65/20 section; it is handed to open
 * like every other link here.
 */
const val EXCEPTIONS_URL = "https://www.uscis.gov/us-citizenship/citizenship-through-naturalization/exceptions-accommodations"

/**
 * Single-select chip group where each pair is (stored value, visible label). A chip is marked
 * selected when its value equals selected, so a selected value that matches no pair highlights
 * nothing. A tap only reports the value through onSelect, so the highlight moves only after the
 * caller passes back a new selected.
 */
@Composable
fun ChoiceRow(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The 48dp minimum height keeps each chip a full touch target even when FlowRow wraps the
        // chips onto several lines.
        options.forEach { (value, label) ->
            FilterChip(
                selected = selected == value,
                onClick = { onSelect(value) },
                modifier = Modifier.heightIn(min = 48.dp),
                label = { Text(label) },
            )
        }
    }
}

/**
 * Two-step onboarding. Step 0 is the welcome page and any other value shows the test choice.
 * Nothing is marked onboarded until Start studying is pressed, so the caller decides when this
 * screen is replaced.
 */
@Composable
fun Onboarding(p: StudyPreferences, save: (StudyPreferences) -> Unit, audio: LocalAudio, open: (String) -> Unit) {
    // rememberSaveable keeps the page across configuration changes; this code only ever sets it to
    // 0 or 1.
    var step by rememberSaveable { mutableIntStateOf(0) }
    val language = p.language
    val dark = p.theme == "dark"
    // BackHandler is disabled on the welcome page, so system back there falls through to default
    // handling. From step 1 it stops audio and returns to welcome, the same as the Back button.
    BackHandler(enabled = step > 0) {
        audio.stop()
        step = 0
    }
    // Keying on step drops state remembered under it when the page changes. For example, a date
    // typed into BankPicker's filing field is gone after going Back and then Get started again.
    key(step) {
        Page {
            // Language and theme preferences are available before the user commits to a test date.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // The language is read from p, so the page texts switch only once the caller
                    // supplies the saved copy.
                    ChoiceRow(listOf("es" to "Español", "en" to "English"), language) { save(p.copy(language = it)) }
                }
                // Dark only when theme equals "dark". Any other stored value counts as light, so
                // the first tap writes "dark".
                IconButton(onClick = { save(p.copy(theme = if (dark) "light" else "dark")) }) {
                    Icon(
                        painterResource(if (dark) R.drawable.ic_sun else R.drawable.ic_moon),
                        contentDescription = tr(language, if (dark) "Cambiar a Claro" else "Cambiar a Oscuro", if (dark) "Switch to Light" else "Switch to Dark"),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            if (step == 0) {
                Image(
                    painterResource(R.drawable.illustration_welcome),
                    contentDescription = null,
                    Modifier.fillMaxWidth().height(126.dp),
                )
                Title(
                    "Ciudadanía Fácil",
                    tr(language, "Prepárate para tu entrevista de ciudadanía con preguntas de cívica, inglés y conversaciones guiadas.", "Prepare for your citizenship interview with civics questions, English exercises and guided conversations."),
                )
                // Only moves to step 1; no preference is written on the welcome page.
                Primary(tr(language, "Empezar", "Get started")) { step = 1 }
                Note(tr(language, "Estudia sin conexión y a tu ritmo. Tu progreso se guarda en este teléfono sin crear una cuenta.", "Study offline at your own pace. Progress stays on this phone without an account."))
                TextButton(
                    onClick = { open("https://maker.example/") },
                    Modifier.heightIn(min = 48.dp),
                ) {
                    Text(tr(language, "Creada por maker.example", "Created by maker.example"))
                }
                Note(independence(language))
            } else {
                Title(tr(language, "Elige tu examen", "Choose your test"), tr(language, "Usa la fecha en que presentaste el formulario N-400.", "Use the date you filed Form N-400."))
                BankPicker(p, save, open)
                // The button stays enabled even when bankConfirmed is false, so onboarding can
                // finish with whatever p.bank currently holds. Audio is stopped first, because the
                // screen is expected to go away once onboarded is saved.
                Primary(tr(language, "Comenzar a estudiar", "Start studying")) {
                    audio.stop()
                    save(p.copy(onboardingComplete = true))
                }
                Note(tr(language, "Puedes cambiar la selección en Ajustes sin perder tu progreso.", "You can change this selection in Settings without losing your progress."))
                // Mirrors the system back handler above.
                Secondary(tr(language, "Volver", "Back")) {
                    audio.stop()
                    step = 0
                }
            }
        }
    }
}

/**
 * Bank chooser panel plus a separate 65/20 disclosure. Each control saves a copy of p with only
 * its own fields changed; a typed filing date can produce a one-tap suggestion.
 */
@Composable
fun BankPicker(p: StudyPreferences, save: (StudyPreferences) -> Unit, open: (String) -> Unit) {
    val language = p.language
    Panel {
        Text(tr(language, "¿Cuándo presentaste tu solicitud?", "When did you file?"), style = MaterialTheme.typography.titleMedium)
        Note(tr(language, "Antes del 20 de octubre de 2025, elige 2008. Si la presentaste ese día o después, elige 2025.", "If you filed before October 20, 2025, choose 2008. If you filed on or after that date, choose 2025."))
        // A chip tap writes bank and bankConfirmed together, so tapping the bank that is already
        // highlighted still confirms it.
        ChoiceRow(
            listOf(
                "2008" to tr(language, "2008 · 100 preguntas", "2008 · 100 questions"),
                "2025" to tr(language, "2025 · 128 preguntas", "2025 · 128 questions"),
            ),
            p.bank,
        ) { save(p.copy(bank = it, bankConfirmed = true)) }

        // Until something confirms the choice, p.bank holds a value the user has not picked here,
        // and this note names it.
        if (!p.bankConfirmed) {
            Note(tr(language, "Puedes explorar el examen de ${p.bank} o seleccionar el que te corresponda.", "You can explore the ${p.bank} test or select the one that applies to you."))
        }
        Disclosure(tr(language, "Ayúdame a elegir", "Help me choose"), language) {
            var filingInput by remember { mutableStateOf("") }
            // STRICT resolving with uuuu rejects impossible dates, and MM and dd need two digits.
            // For example, "02/29/2023" and "2/3/2024" both throw, which runCatching turns into
            // null, while "02/29/2024" parses. The parse reruns on every recomposition.
            val parsedDate = runCatching {
                LocalDate.parse(
                    filingInput,
                    DateTimeFormatter.ofPattern("MM/dd/uuuu", Locale.US).withResolverStyle(ResolverStyle.STRICT),
                )
            }.getOrNull()
            OutlinedTextField(
                value = filingInput,
                onValueChange = { filingInput = it.take(10) },
                Modifier.fillMaxWidth(),
                label = { Text(tr(language, "Fecha de presentación", "Filing date")) },
                placeholder = { Text("MM/DD/YYYY") },
                supportingText = { Text(tr(language, "Mes/día/año. Esta fecha no se guarda.", "Month/day/year. This date is not stored.")) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                singleLine = true,
            )
            // LocalDate.now() uses the device's default zone. A date equal to today passes, and a
            // later date is refused.
            if (parsedDate != null && !parsedDate.isAfter(LocalDate.now())) {
                // The suggestion is only offered. Tapping saves it as confirmed and clears the
                // field, which hides this button again.
                val recommended = ExamRules.recommendBank(parsedDate)
                Secondary(tr(language, "Usar examen $recommended", "Use the $recommended test")) {
                    save(p.copy(bank = recommended, bankConfirmed = true))
                    filingInput = ""
                }
            } else if (filingInput.length == 10) {
                Note(tr(language, "Revisa la fecha. Debe ser válida y no puede ser futura.", "Check the date. It must be valid and cannot be in the future."))
            }
            // Opens the rule source for the saved p.bank, not for the suggested bank.
            TextButton(
                onClick = { open(ExamRules.rule(p.bank).sourceUrl) },
                Modifier.heightIn(min = 48.dp),
            ) {
                Text(tr(language, "Consultar la regla oficial ↗", "Read the official rule ↗"))
            }
        }
    }
    // applied only changes the disclosure header; the toggle below reads the same flag directly.
    val applied = p.special6520
    Disclosure(
        tr(
            language,
            if (applied) "Consideración 65/20 · Activa" else "Consideración especial 65/20",
            if (applied) "65/20 consideration · On" else "Special consideration 65/20",
        ),
        language,
    ) {
        // Writes only special6520; bank and bankConfirmed are left as they are.
        Toggle(
            tr(language, "Usar las 20 preguntas de 65/20", "Use the 20 questions for 65/20"),
            tr(language, "Para quienes al presentar la solicitud tenían al menos 65 años y llevaban al menos 20 años viviendo en EE. UU. como residentes permanentes.", "For applicants who were at least 65 and had lived in the U.S. as permanent residents for at least 20 years when they filed."),
            p.special6520,
        ) { save(p.copy(special6520 = it)) }
        Note(tr(language, "Las excepciones 50/20 y 55/15 se refieren al inglés. Verifica con USCIS qué condiciones se aplican a tu caso.", "The 50/20 and 55/15 exceptions concern English. Check with USCIS which conditions apply to you."))
        TextButton(
            onClick = { open(EXCEPTIONS_URL) },
            Modifier.heightIn(min = 48.dp),
        ) {
            Text(tr(language, "Ver condiciones oficiales ↗", "Check official conditions ↗"))
        }
    }
}

/**
 * A plain, non-composable function that takes only a language string, so any code can build this
 * disclaimer. Onboarding shows it at the bottom of the welcome page.
 */
fun independence(lang: String) = tr(
    lang,
    "Aplicación educativa independiente, sin afiliación con USCIS ni con el Gobierno de EE. UU. No ofrece asesoramiento legal ni garantiza aprobar.",
    "Independent educational app, unaffiliated with USCIS or the U.S. government. It provides no legal advice or guarantee of passing.",
)
