/*
 * Holds a view model and forwards every call to cancelRestore.
 */
package com.lantelin.study

/** Delegates to viewModel.cancelRestore. */
class CancelRestoreAltRef(private val viewModel: StudyViewModel) : () -> Unit {
    override fun invoke() = viewModel.cancelRestore()
}
