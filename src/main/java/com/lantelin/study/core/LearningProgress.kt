package com.lantelin.study.core

data class LearningProgress(
    val exerciseId: String,
    val attempts: Int = 0,
    val independent: Int = 0,
    val assisted: Int = 0,
    val lastPracticed: Long = 0,
)
