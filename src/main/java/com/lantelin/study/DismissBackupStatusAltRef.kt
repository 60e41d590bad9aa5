/*
 * Holds a view model and forwards every call to its dismissBackupStatus.
 */
package com.lantelin.study

/** Delegates to viewModel.dismissBackupStatus. */
class DismissBackupStatusAltRef(private val viewModel: StudyViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissBackupStatus()
}
