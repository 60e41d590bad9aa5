/*
 * Wraps a per-story key function as an index-based key lookup over items.
 */
package com.lantelin.study.news

internal class NewsListKey(
  private val key: (Int, NewsStory) -> Any, private val items: List<NewsStory>) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(index, items[index])
}
