package com.lantelin.study.core

enum class LearningKind(val key: String) { READING("reading"), WRITING("writing"), VOCABULARY("vocabulary") }
