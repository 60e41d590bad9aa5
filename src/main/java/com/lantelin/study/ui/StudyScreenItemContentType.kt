/*
 * Adapts a per-question content-type function to an index lookup that reads the question at that
 * position.
 */
package com.lantelin.study.ui

import com.lantelin.study.core.Question

private class StudyScreenItemContentType(private val contentType: (Question) -> Any?, private val items: List<Question>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
