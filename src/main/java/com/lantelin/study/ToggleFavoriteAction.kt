/*
 * Holds a whole Question, but invoking it against a store passes only that question's id to
 * toggleFavorite.
 */
package com.lantelin.study

import com.lantelin.study.core.Question
import com.lantelin.study.data.StudyStore

/** Toggle favorite for a question. */
class ToggleFavoriteAction(private val question: Question) : suspend (StudyStore) -> Unit {
    override suspend fun invoke(store: StudyStore) {
        store.toggleFavorite(question.id)
    }
}
