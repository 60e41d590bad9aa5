/*
 * Lists the news: the cached edition at once, a progress row while a refresh is checked, one
 * StoryCard per story, and a retry when the refresh failed. A tap hands the story's link to open.
 */
package com.lantelin.study.news

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lantelin.study.ui.Note
import com.lantelin.study.ui.Secondary
import com.lantelin.study.ui.Tag
import com.lantelin.study.ui.Title
import com.lantelin.study.ui.tr
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.CancellationException

@Composable
fun NewsScreen(language: String, open: (String) -> Unit) {
    val context = LocalContext.current
    val repo = remember { NewsRepository(context.applicationContext) }
    var current by remember { mutableStateOf<NewsEdition?>(null) }
    val checking = remember { mutableStateOf(true) }
    val failed = remember { mutableStateOf(false) }
    var attempt by remember { mutableIntStateOf(0) }
    LaunchedEffect(attempt) {
        checking.value = true
        failed.value = false
        current = current ?: repo.cached()
        if (current?.fresh(System.currentTimeMillis()) != true) {
            try {
                current = repo.refresh(current)
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // The cached stories stay on screen.
                failed.value = true
            }
        }
        checking.value = false
    }
    val stories = current?.stories.orEmpty()
    val dateFormat = remember(language) { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(Locale.forLanguageTag(language)) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { Title(tr(language, "Noticias", "News"), "RedCubana.com") }
        if (checking.value) item(content = NewsScreenItems.progressItem)
        if (failed.value) item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Note(tr(language, "No se pudieron cargar las noticias.", "The news could not be loaded."))
                Secondary(tr(language, "Reintentar", "Try again")) { attempt += 1 }
            }
        }
        val item = NewsListItem(stories, dateFormat, language, repo, current, open, checking, failed)
        items(stories.size, NewsListKey({ _, story -> story.link }, stories), NewsListContentType(stories)) { item(this, it) }
    }
}

/** One story; the first card shows its photo larger and is marked as the latest. */
@Composable
fun StoryCard(
    story: NewsStory,
    first: Boolean,
    dateFormat: DateTimeFormatter,
    lang: String,
    repo: NewsRepository,
    enabled: Boolean,
    updated: Long,
    open: (String) -> Unit,
) {
    val photo by produceState<androidx.compose.ui.graphics.ImageBitmap?>(null, story.photo, updated) {
        value = story.photo?.let { repo.photo(it) }
    }
    Surface({ open(story.link) }, Modifier.fillMaxWidth(), enabled, shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceVariant) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            photo?.let {
                Image(it, null, Modifier.fillMaxWidth().aspectRatio(if (first) 16f / 9f else 2f), contentScale = ContentScale.Crop)
            }
            if (first) Tag(tr(lang, "Lo último", "Latest"))
            Text(story.title, style = if (first) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall)
            Note(story.date.format(dateFormat))
        }
    }
}
