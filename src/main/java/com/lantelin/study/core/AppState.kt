/*
 * Holds one immutable snapshot of study data and derives each view from it by matching
 * preferences.bank and special6520, so changing preferences reshapes the question list, session
 * lookups and counts.
 */
package com.lantelin.study.core

data class AppState(
    val loading: Boolean = true,
    val preferences: StudyPreferences = StudyPreferences(),
    val allQuestions: List<Question> = emptyList(),
    val progress: Map<String, QuestionProgress> = emptyMap(),
    val sessions: List<StudySession> = emptyList(),
    val learningProgress: Map<String, LearningProgress> = emptyMap(),
    val error: String? = null,
    val preparation: PreparationState = PreparationState(),
    val profiles: List<LocalProfile> = emptyList()
) {
    /**
     * Falls back to a profile with id "default" and time 0 when no profile matches
     * activeProfileId, so callers never get null.
     */
    val activeProfile: LocalProfile
        get() = profiles.firstOrNull { it.id == preferences.activeProfileId }
            ?: LocalProfile("default", "", 0L)

    val questions: List<Question>
        get() = allQuestions.filter {
            // With special6520 off, every question of the chosen bank passes; with it on, only
            // those also flagged special6520 pass.
            it.bankVersion == preferences.bank && (!preferences.special6520 || it.special6520)
        }

    val activeSession: StudySession?
        get() = sessions.firstOrNull {
            // Takes the first match in list order, so if several open sessions fit, only the
            // earliest listed one is returned.
            !it.completed && it.bankVersion == preferences.bank &&
                it.special6520 == preferences.special6520
        }

    val latestResult: StudySession?
        get() = sessions.firstOrNull {
            it.completed && it.outcome != Outcome.CANCELLED &&
                it.bankVersion == preferences.bank && it.special6520 == preferences.special6520
        }

    val completedSessions: Int
        get() = sessions.count {
            it.completed && it.outcome != Outcome.CANCELLED &&
                it.bankVersion == preferences.bank && it.special6520 == preferences.special6520
        }

    val seenCount: Int
        get() = questions.count { progress[it.id]?.seen == true }

    val independentCount: Int
        get() = questions.count { (progress[it.id]?.independentCorrect ?: 0) > 0 }

    val consolidatedCount: Int
        get() = questions.count { progress[it.id]?.consolidated == true }

    fun dueQuestions(now: Long): List<Question> =
        questions.filter { progress[it.id]?.isDue(now) == true }
}
