/*
 * A function object that maps any item to a null key.
 */
package com.lantelin.study.ui

private object StudyScreenNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
