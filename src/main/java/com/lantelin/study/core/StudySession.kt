/*
 * Holds one practice run as an immutable value whose derived views are recomputed from the stored
 * fields on every access, with nothing cached. Progress is recorded by copying with a new
 * currentIndex, attempts or outcome. The counts separate help-free correctness, assessed REVIEW
 * grades, unassessed attempts and assisted attempts.
 */
package com.lantelin.study.core

/**
 * The in-memory state of one practice run.
 *
 * A pure value type: changes produce a new instance via [copy].
 *
 * Independent performance and voluntary help are recorded separately — see
 * [tried], [revealed], [assisted] and [Attempt].
 */
data class StudySession(
    val id: String,
    val bankVersion: String,
    val special6520: Boolean,
    val mode: SessionMode,
    val questions: List<Question>,
    val currentIndex: Int = 0,
    val attempts: List<Attempt> = emptyList(),

    /** Has the user tried to answer this question yet? */
    val tried: Boolean = false,
    /** Has the reference answer been shown yet? */
    val revealed: Boolean = false,
    /** True once the user asked the app to do the work for them. */
    val assisted: Boolean = false,

    val outcome: Outcome = Outcome.IN_PROGRESS,
    val startedAt: Long,
    val completedAt: Long? = null,
    /** Exam rule for this session, derived from the bank version by default. */
    val rule: ExamRule = ExamRules.rule(bankVersion, special6520),
    /** Which study profile this run belongs to. */
    val profileId: String = "default"
) {
    val questionIds: List<String> get() = questions.map { it.id }

    /**
     * Null once the outcome leaves IN_PROGRESS, and also when currentIndex runs past the list,
     * e.g. index 10 with 10 questions.
     */
    val currentQuestion: Question?
        get() = if (completed) null else questions.getOrNull(currentIndex)

    /**
     * Any outcome other than IN_PROGRESS counts as finished.
     */
    val completed: Boolean get() = outcome != Outcome.IN_PROGRESS

    /** Attempts answered correctly without help. */
    val correctCount: Int get() = attempts.count { it.independentlyCorrect }
    /**
     * Only assessed attempts graded REVIEW count here, so unassessed attempts never do.
     */
    val reviewCount: Int get() = attempts.count { it.assessed && it.grade == Grade.REVIEW }
    val unassessedCount: Int get() = attempts.count { !it.assessed }
    /**
     * Counts attempts by the assisted flag alone, regardless of grade or assessment.
     */
    val assistedCount: Int get() = attempts.count { it.assisted }

    /** Which content revisions this run was built from. */
    val contentRevision: String get() = questions.map { it.contentRevision }.distinct().joinToString(",")
}
