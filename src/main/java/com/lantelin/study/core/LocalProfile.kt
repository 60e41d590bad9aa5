/*
 * Immutable record of a local profile: its id, display alias and creation time.
 */
package com.lantelin.study.core

data class LocalProfile(val id: String, val alias: String, val createdAt: Long)
