/*
 * Adapts a per-question key function to an index lookup over a fixed question list.
 */
package com.lantelin.study.ui

import com.lantelin.study.core.Question

private class StudyScreenItemKey(private val key: (Question) -> Any, private val items: List<Question>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
