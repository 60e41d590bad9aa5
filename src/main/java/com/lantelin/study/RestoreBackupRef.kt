/*
 * Function object holding a view model; each call forwards to restoreBackup.
 */
package com.lantelin.study

/** Delegates to viewModel.restoreBackup. */
class RestoreBackupRef(private val viewModel: StudyViewModel) : () -> Unit {
    override fun invoke() = viewModel.restoreBackup()
}
