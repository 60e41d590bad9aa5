/*
 * Function object holding a view model; each call forwards to cancelRestore.
 */
package com.lantelin.study

/** Delegates to viewModel.cancelRestore. */
class CancelRestoreRef(private val viewModel: StudyViewModel) : () -> Unit {
    override fun invoke() = viewModel.cancelRestore()
}
