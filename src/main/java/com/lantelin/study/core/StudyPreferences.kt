package com.lantelin.study.core

/**
 * User-facing study and UI preferences.
 */
data class StudyPreferences(
    val language: String = "es",
    val bank: String = "2025",
    val special6520: Boolean = false,
    val simpleMode: Boolean = false,
    val theme: String = "light",
    val speechRate: Float = 0.85f,
    val dailyGoal: Int = 10,
    val onboardingComplete: Boolean = false,

    /** Language you practice in. Default: English. */
    val practiceLanguage: String = "en",
    /** Show the Spanish line while practicing. */
    val showSpanish: Boolean = true,
    /** False until you confirm the bank version. */
    val bankConfirmed: Boolean = false,

    /** Active study profile; "default" is the built-in profile. */
    val activeProfileId: String = "default"
)
