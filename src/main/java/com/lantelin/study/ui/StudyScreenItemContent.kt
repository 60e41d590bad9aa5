/*
 * Renders one clickable card per question in a lazy list, reading the question by index from the
 * held list. Each card shows a zero-padded number with a topic label, a bookmark icon when the
 * question's progress entry is marked favorite, the question text in the practice language, an
 * optional Spanish note and a verification tag. A click clears focus first, then passes the
 * question id to the open callback.
 */
package com.lantelin.study.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.lantelin.study.R
import com.lantelin.study.core.AppState
import com.lantelin.study.core.Question

private class StudyScreenItemContent(
    private val items: List<Question>,
    private val focus: FocusManager,
    private val open: (String) -> Unit,
    private val state: AppState,
    private val lang: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val question = items[index]
        // The click lambda is remembered per focus manager, callback and question, so it is
        // rebuilt only when one of those changes; clearing focus before calling open drops focus
        // from any focused element.
        val onClick = remember(focus, open, question) {
            { focus.clearFocus(); open(question.id) }
        }
        Surface(onClick = onClick, shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surface, border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
            Column(Modifier
                .fillMaxWidth()
                .padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // The number is padded to three digits, so 7 becomes 007, while numbers of
                    // three or more digits are left as they are.
                    Text(
                        "${question.officialNumber.toString().padStart(3, '0')}  ·  ${topicLabel(question.topicId, lang)}",
                        Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium
                    )
                    // The icon appears only when a progress entry exists for this id and its
                    // favorite flag is set; a missing entry shows nothing.
                    state.progress[question.id]?.takeIf { it.favorite }?.let {
                        Icon(painterResource(R.drawable.ic_bookmark), tr(lang, "Favorita", "Favorite"), Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                    }
                    Icon(painterResource(R.drawable.ic_arrow_right), null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                Text(question.question(state.preferences.practiceLanguage), style = MaterialTheme.typography.titleMedium)
                // The Spanish note is added only when it is enabled and the practice language is
                // not already es, so the main text is not repeated in Spanish.
                if (state.preferences.showSpanish && state.preferences.practiceLanguage != "es") Note(question.questionEs)
                if (question.requiresVerification) Tag(tr(lang, "Consultar fuente oficial", "Check official source"))
            }
        }
    }
}
