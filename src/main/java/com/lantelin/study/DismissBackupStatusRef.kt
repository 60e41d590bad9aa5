/*
 * Function object holding a view model; each call forwards to dismissBackupStatus.
 */
package com.lantelin.study

/** Delegates to viewModel.dismissBackupStatus. */
class DismissBackupStatusRef(private val viewModel: StudyViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissBackupStatus()
}
