package com.lantelin.study.core

data class LearningExercise(
    val id: String,
    val kind: LearningKind,
    val textEn: String,
    val textEs: String,
    val category: String = "",
    val readingVocabulary: Boolean = false,
    val writingVocabulary: Boolean = false,
) { val spokenEn: String get() = textEn.replace("/", ". ") }
