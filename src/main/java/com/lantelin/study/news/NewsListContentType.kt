/*
 * Gives every index a null content type; items[index] still throws when out of range.
 */
package com.lantelin.study.news

internal class NewsListContentType(private val items: List<NewsStory>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
