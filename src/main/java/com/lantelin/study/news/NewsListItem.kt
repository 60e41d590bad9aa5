/*
 * Renders the StoryCard for one list index and reads checking, failed and current each time it
 * composes, so changes to those states reach every card.
 */
package com.lantelin.study.news

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.format.DateTimeFormatter

internal class NewsListItem(
  private val items: List<NewsStory>,
  private val dateFormat: DateTimeFormatter?,
  private val lang: String,
  private val repo: NewsRepository,
  private val current: NewsEdition?,
  private val open: (String) -> Unit,
  private val checking: MutableState<Boolean>,
  private val failed: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope, index: Int) {
    StoryCard(
      story = items[index],
      // Only index 0 is marked as the first card.
      first = index == 0,
      dateFormat = dateFormat!!,
      lang = lang,
      repo = repo,
      enabled = !checking.value && !failed.value,
      updated = current?.updated ?: 0L,
      open = open,
    )
  }
}
