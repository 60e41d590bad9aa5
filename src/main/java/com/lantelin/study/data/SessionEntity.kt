/*
 * Maps a study session to one row of the sessions table and back. from flattens a StudySession:
 * enums are stored by name, questions as JSON through QuestionJson, and the exam rule as four
 * columns. model rebuilds the session, but the row holds no attempts, so the caller loads them
 * separately and passes them in.
 */
package com.lantelin.study.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lantelin.study.core.Attempt
import com.lantelin.study.core.ExamRule
import com.lantelin.study.core.Outcome
import com.lantelin.study.core.SessionMode
import com.lantelin.study.core.StudySession
import org.json.JSONException

@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey val id: String,
    val profileId: String = "default",
    val bankVersion: String,
    val special6520: Boolean,
    val mode: String,
    val questionsJson: String,
    val currentIndex: Int,
    val tried: Boolean,
    val revealed: Boolean,
    val assisted: Boolean,
    val outcome: String,
    val startedAt: Long,
    val completedAt: Long?,
    val ruleMaximum: Int,
    val ruleRequired: Int,
    val ruleRevision: String,
    val ruleSourceUrl: String
) {
    /**
     * Arguments are positional, so they must stay in StudySession's constructor order. The rule
     * reuses the session's bankVersion and special6520 columns. This throws JSONException on bad
     * questionsJson, and valueOf throws IllegalArgumentException if a stored mode or outcome no
     * longer names an enum constant.
     */
    @Throws(JSONException::class)
    fun model(attempts: List<Attempt>) = StudySession(
        id, bankVersion, special6520, SessionMode.valueOf(mode), QuestionJson.decodeList(questionsJson),
        currentIndex, attempts, tried, revealed, assisted, Outcome.valueOf(outcome), startedAt, completedAt,
        ExamRule(bankVersion, special6520, ruleMaximum, ruleRequired, ruleRevision, ruleSourceUrl),
        profileId
    )

    companion object {
        // Inverse of model, minus the attempts, which this row does not hold.
        fun from(session: StudySession) = SessionEntity(
            session.id,
            session.profileId,
            session.bankVersion,
            session.special6520,
            session.mode.name,
            QuestionJson.encodeList(session.questions),
            session.currentIndex,
            session.tried,
            session.revealed,
            session.assisted,
            session.outcome.name,
            session.startedAt,
            session.completedAt,
            session.rule.maximumQuestions,
            session.rule.requiredCorrect,
            session.rule.revision,
            session.rule.sourceUrl
        )
    }
}
