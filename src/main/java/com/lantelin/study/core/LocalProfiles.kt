/*
 * Sets local profile limits. normalizeAlias trims the alias and throws IllegalArgumentException if
 * the result is empty, longer than 30 characters, or contains control characters.
 */
package com.lantelin.study.core

object LocalProfiles {
    const val MAX_PROFILES = 5
    const val MAX_ALIAS_LENGTH = 30
    const val DEFAULT_ID = "default"

    fun normalizeAlias(alias: String): String {
        val trimmed = alias.trim()
        require(
            trimmed.isNotEmpty() &&
                trimmed.length <= MAX_ALIAS_LENGTH &&
                trimmed.none { it.isISOControl() }
        )
        return trimmed
    }
}
