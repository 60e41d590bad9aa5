/*
 * Wipes the store's data together with the cached news.
 */
package com.lantelin.study

import android.content.Context
import com.lantelin.study.data.StudyStore
import com.lantelin.study.news.NewsCache

/** Borra todos los datos y después la caché local de noticias. */
suspend fun StudyStore.clearEverything(context: Context) {
    clearAllData()
    // Runs only after clearAllData returns, so an exception there leaves the news cache in place.
    NewsCache.clear(context.applicationContext)
}
