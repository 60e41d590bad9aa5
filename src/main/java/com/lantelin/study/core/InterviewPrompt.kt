/*
 * One interview question with English and Spanish text, an example answer and tips in both
 * languages.
 */
package com.lantelin.study.core

data class InterviewPrompt(
    val id: String,
    val section: String,
    val english: String,
    val spanish: String,
    val example: String,
    val tipEs: String,
    val tipEn: String
)
