/*
 * Computes per-topic study statistics from AppState and per-kind English exercise statistics from
 * learning progress. Topic counts cover three fixed topic ids, with questions deduplicated by id.
 * They rely on isCurrentlyIndependent to decide which questions count as independent.
 */
package com.lantelin.study.core

object StudyInsights {
    fun topics(state: AppState, now: Long): List<TopicInsight> =
        listOf("government", "history", "civics").map { topicId ->
            val questions = state.questions.filter { it.topicId == topicId }.distinctBy { it.id }
            val size = questions.size
            val seen = questions.count { state.progress[it.id]?.seen == true }
            val attempted = questions.count { (state.progress[it.id]?.totalAttempts ?: 0) > 0 }
            val independent = questions.count { isCurrentlyIndependent(state, it) }
            val stableIndependent = questions.count {
                isCurrentlyIndependent(state, it) && state.progress[it.id]?.consolidated == true
            }
            // Counts attempted, non-verification questions that are either not currently
            // independent or due at now. Unattempted questions never count here.
            val attentionBase = questions.count { question ->
                val progress = state.progress[question.id]
                !question.requiresVerification &&
                    (progress?.totalAttempts ?: 0) > 0 &&
                    (!isCurrentlyIndependent(state, question) || progress?.isDue(now) == true)
            }
            val verification = questions.count { it.requiresVerification }
            TopicInsight(topicId, size, seen, attempted, independent, stableIndependent, attentionBase, verification)
        }

    /** Independence is about the current canonical revision, not only past runtime state. */
    private fun isCurrentlyIndependent(state: AppState, question: Question): Boolean {
        // Requires at least one independent correct answer and a last grade of CORRECT recorded on
        // the question's present content revision. A question needing verification never
        // qualifies.
        val progress = state.progress[question.id] ?: return false
        return !question.requiresVerification &&
            progress.totalAttempts > 0 &&
            progress.independentCorrect > 0 &&
            progress.lastGrade == Grade.CORRECT &&
            progress.lastContentRevision == question.contentRevision
    }

    fun english(progress: Map<String, LearningProgress>): List<EnglishInsight> = LearningKind.entries.map { kind ->
        val exercises = LearningCatalog.exercises
            .filter { it.kind == kind }
            .distinctBy { it.id }
        val attempted = exercises.count { (progress[it.id]?.attempts ?: 0) > 0 }
        val independent = exercises.count { (progress[it.id]?.attempts ?: 0) > 0 && (progress[it.id]?.independent ?: 0) > 0 }
        // The last field is attempted minus independent: 7 attempted and 4 independent give 3. It
        // cannot go negative, because independent only counts attempted exercises.
        EnglishInsight(kind, exercises.size, attempted, independent, attempted - independent)
    }
}
