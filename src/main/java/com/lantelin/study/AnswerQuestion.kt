/*
 * Forwards id, grade and n unchanged to the store's answer call.
 */
package com.lantelin.study

import com.lantelin.study.core.Grade
import com.lantelin.study.data.StudyStore

/** Registra una respuesta. */
suspend fun StudyStore.answerQuestion(id: String, grade: Grade, n: Int) {
    answer(id, grade, n)
}
