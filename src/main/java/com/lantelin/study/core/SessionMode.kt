/*
 * Session kinds; SessionReducer gives MOCK exam-rule outcomes and COMPANION extra gating.
 */
package com.lantelin.study.core

enum class SessionMode {
    PRACTICE,
    MOCK,
    COMPANION
}
