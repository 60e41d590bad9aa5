/*
 * Fixed set of six result states, whose ordinals follow declaration order.
 */
package com.lantelin.study.core

enum class Outcome { IN_PROGRESS, PASSED, NEEDS_REVIEW, INCOMPLETE, COMPLETED, CANCELLED }
