/*
 * Holds stateless study rules: compare a typed answer with a model answer after normalizing both,
 * pick the next exercises of one kind from the catalog and saved progress, and credit independent
 * recall only when the answer was correct and unassisted.
 */
package com.lantelin.study.core

object LearningRules {
    /**
     * Lowercases, deletes apostrophes, turns every other character outside a-z, 0-9 and whitespace
     * into a space, then trims and collapses runs of spaces; for example "It's  the U.S.!" becomes
     * "its the u s". Accented letters also become spaces.
     */
    private fun sameWordsNormalized(s: String): String =
        s.lowercase()
            .replace("[’']".toRegex(), "")
            .replace("[^a-z0-9\\s]".toRegex(), " ")
            .trim()
            .replace("\\s+".toRegex(), " ")

    /**
     * A blank typed answer never matches, even when the model is blank too.
     */
    fun sameWords(typed: String, model: String): Boolean =
        typed.isNotBlank() && sameWordsNormalized(typed) == sameWordsNormalized(model)

    // ejercicios de un carril con menos intentos; empate → practicados hace más tiempo (o nunca); id para desempatar
    fun nextLesson(kind: LearningKind, progress: Map<String, LearningProgress>, size: Int = 5): List<LearningExercise> =
        LearningCatalog.exercises
            .filter { it.kind == kind }
            .sortedWith(compareBy<LearningExercise> { progress[it.id]?.attempts ?: 0 }
                .thenBy { progress[it.id]?.lastPracticed ?: 0L }
                .thenBy { it.id })
            .take(size.coerceIn(1, 20))

    // contrato de veracidad: solo acredita memoria independiente quien reportó correcto Y sin ayuda
    fun independentlyRecalled(reportedCorrect: Boolean, assisted: Boolean): Boolean =
        reportedCorrect && !assisted
}
