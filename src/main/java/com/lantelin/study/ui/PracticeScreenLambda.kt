/*
 * Holds eleven captured values for the practice screen and forwards them to practiceScreenContent.
 * The values are plain, not state holders, so a new instance is needed to show new values.
 */
package com.lantelin.study.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.lantelin.study.core.SessionReviewPlan
import com.lantelin.study.core.StudySession

/** Column content of the practice screen, bound to the state it shows. */
private class PracticeScreenLambda(
    private val session: StudySession,
    private val answer: String,
    private val prompt: String,
    private val onDone: () -> Unit,
    private val current: Int,
    private val total: Int,
    private val correct: Int,
    private val plan: SessionReviewPlan,
    private val onSelect: (String) -> Unit,
    private val chunk: List<*>,
    private val onResult: (Any?) -> Unit,
) : (ColumnScope, Composer?, Int) -> Unit {
    /**
     * Captured values keep their constructor order, with the column scope, composer and changed
     * flags appended; reordering either side misroutes arguments.
     */
    override fun invoke(column: ColumnScope, composer: Composer?, changed: Int) = practiceScreenContent(
        session,
        answer,
        prompt,
        onDone,
        current,
        total,
        correct,
        plan,
        onSelect,
        chunk,
        onResult,
        column,
        composer,
        changed,
    )
}
