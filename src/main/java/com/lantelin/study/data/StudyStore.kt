/*
 * Gives each Context one preferences DataStore for the file named study_preferences, created
 * lazily by the delegate.
 */
package com.lantelin.study.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.room.Room
import androidx.room.withTransaction
import com.lantelin.study.core.AppState
import com.lantelin.study.core.ExamRules
import com.lantelin.study.core.Grade
import com.lantelin.study.core.InterviewRating
import com.lantelin.study.core.InterviewReducer
import com.lantelin.study.core.InterviewRun
import com.lantelin.study.core.LocalProfile
import com.lantelin.study.core.LocalProfiles
import com.lantelin.study.core.Outcome
import com.lantelin.study.core.PreparationCatalog
import com.lantelin.study.core.PreparationState
import com.lantelin.study.core.QuestionProgress
import com.lantelin.study.core.ReviewSchedule
import com.lantelin.study.core.SessionMode
import com.lantelin.study.core.SessionReducer
import com.lantelin.study.core.SessionReviews
import com.lantelin.study.core.StudyPreferences
import com.lantelin.study.core.StudySession
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

private val Context.studyDataStore: DataStore<Preferences> by preferencesDataStore(name = "study_preferences")

/*
 * Keeps one in-memory AppState in step with a Room database for the active local profile, and
 * exposes it as a StateFlow. Construction starts a background load that reads the question content
 * and preferences, makes sure at least one profile exists and then completes `ready`. Every public
 * mutation waits for `ready`, takes the single mutex on the IO dispatcher, writes through the DAO
 * (larger changes go inside a transaction) and calls refresh, which rebuilds the state from the
 * database. Ordinary commands turn failures into an error string in the state, while backup
 * operations throw BackupException.
 */
/**
 * Builds the database and starts loading as soon as it is constructed, so state may still hold
 * defaults when first observed.
 */
class StudyStore(context: Context, databaseName: String = "ciudadania-facil.db") {
    private val application = context.applicationContext
    val content = ContentRepository(application)
    /**
     * Migrations are registered for each step from schema 1 to 4, so an install at any of those
     * versions upgrades in order.
     */
    internal val database = Room.databaseBuilder(application, StudyDatabase::class.java, databaseName)
        .addMigrations(StudyDatabase.MIGRATION_1_2, StudyDatabase.MIGRATION_2_3, StudyDatabase.MIGRATION_3_4)
        .build()
    internal val dao = database.dao()
    /**
     * Only the initial load runs in this scope. SupervisorJob keeps one failing child from
     * cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises the initial load, every command and every backup operation. A kotlinx Mutex is
     * not reentrant, so code already running under it must not call command or backupOperation
     * again.
     */
    private val mutex = Mutex()
    /**
     * Completed in a finally block, so waiting callers resume even when loading fails.
     */
    private val ready = CompletableDeferred<Unit>()
    internal val mutable = MutableStateFlow(AppState(preferences = defaults()))
    val state: StateFlow<AppState> = mutable.asStateFlow()

    init {
        scope.launch {
            mutex.withLock {
            try {
                val questions = content.load()
                val settings = readPreferences()
                // A first launch gets one profile row, which lets the check in refresh succeed.
                if (dao.profiles().isEmpty()) dao.insertProfile(ProfileEntity(createdAt = System.currentTimeMillis()))
                mutable.value = mutable.value.copy(allQuestions = questions, preferences = settings)
                refresh()
            } catch (error: Exception) {
                // Cancellation must propagate rather than be reported as a load failure.
                if (error is CancellationException) throw error
                // After a failed load, allQuestions is not filled in, so backupOperation refuses
                // to run.
                mutable.value = mutable.value.copy(loading = false, error = "load_failed")
            } finally {
                ready.complete(Unit)
            }
            }
        }
    }

    /**
     * Any device language other than Spanish falls back to English.
     */
    internal fun defaults() = StudyPreferences(language = if (Locale.getDefault().language == "es") "es" else "en")

    /**
     * Runs a mutation and swallows its failures. Every exception except cancellation, including
     * failed require/check calls, becomes error = "save_failed" instead of reaching the caller.
     */
    private suspend fun command(profileScoped: Boolean = true, block: suspend () -> Unit) {
        // Captured before waiting. If profile A is active when a command is issued but
        // switchProfile to B runs first, a profile-scoped command finds B and does nothing.
        val scope = mutable.value.preferences.activeProfileId
        ready.await()
        withContext(Dispatchers.IO) {
            mutex.withLock {
                try {
                    // Profile-scoped commands are dropped if the active profile changed while waiting.
                    if (!profileScoped || scope == mutable.value.preferences.activeProfileId) {
                        block()
                    }
                } catch (error: Exception) {
                    if (error is CancellationException) throw error
                    mutable.value = mutable.value.copy(error = "save_failed")
                }
            }
        }
    }

    /**
     * Must run under the mutex. If the stored active id no longer matches a profile, for example
     * after a deletion, the first profile from the DAO is used instead and that choice is saved.
     */
    internal suspend fun refresh(preferences: StudyPreferences = mutable.value.preferences) {
        val profiles = dao.profiles().map { LocalProfile(it.id, it.alias, it.createdAt) }
        // Throws when there is no profile row. Inside a command this surfaces as "save_failed".
        check(profiles.isNotEmpty())
        val activeProfileId = profiles.firstOrNull { it.id == preferences.activeProfileId }?.id ?: profiles.first().id
        val normalized = preferences.copy(activeProfileId = activeProfileId)
        if (normalized != preferences) persistPreferences(normalized)
        // Attempts are grouped by session id, so each session is built with only its own attempts,
        // and a session with none gets an empty list.
        val attemptsBySession = dao.attempts(activeProfileId).map { it.model() }.groupBy { it.sessionId }
        val sessions = dao.sessions(activeProfileId).map { it.model(attemptsBySession[it.id].orEmpty()) }
        val progress = dao.progress(activeProfileId).map { it.model() }.associateBy { it.questionId }
        val learning = dao.learningProgress(activeProfileId).map { it.model() }.associateBy { it.exerciseId }
        // A profile with no stored preparation row gets a fresh PreparationState.
        val preparation = dao.preparation(activeProfileId)
            ?.let { PreparationJson.decode(JSONObject(it.stateJson)) }
            ?: PreparationState()
        // A successful refresh clears both the loading flag and any earlier error.
        mutable.value = mutable.value.copy(
            preferences = normalized, profiles = profiles, sessions = sessions, progress = progress,
            learningProgress = learning, preparation = preparation, loading = false, error = null
        )
    }

    /**
     * Validation runs before encoding, so invalid preferences throw and are never written.
     */
    internal suspend fun persistPreferences(value: StudyPreferences) {
        PreferencesJson.validate(value)
        dao.saveSettings(SettingsEntity(preferencesJson = PreferencesJson.encode(value).toString()))
    }

    /**
     * Whatever transform returns, activeProfileId is reset to the current one. Only switchProfile
     * changes the active profile.
     */
    suspend fun setPreferences(transform: (StudyPreferences) -> StudyPreferences) = command(profileScoped = false) {
        val current = mutable.value.preferences
        val next = transform(current).let { it.copy(theme = if (it.theme == "system") "light" else it.theme, activeProfileId = current.activeProfileId) }
        persistPreferences(next)
        refresh(next)
    }

    /**
     * The new profile is not activated. refresh keeps the current active id.
     */
    suspend fun createProfile(alias: String) = command(profileScoped = false) {
        require(dao.profiles().size < LocalProfiles.MAX_PROFILES)
        dao.insertProfile(ProfileEntity(UUID.randomUUID().toString(), LocalProfiles.normalizeAlias(alias), System.currentTimeMillis()))
        refresh()
    }

    /**
     * An unknown id fails the require, which is reported as "save_failed".
     */
    suspend fun switchProfile(id: String) = command(profileScoped = false) {
        require(dao.profiles().any { it.id == id })
        val next = mutable.value.preferences.copy(activeProfileId = id)
        persistPreferences(next)
        refresh(next)
    }

    suspend fun renameProfile(id: String, alias: String) = command(profileScoped = false) {
        val profile = requireNotNull(dao.profiles().firstOrNull { it.id == id })
        dao.saveProfile(profile.copy(alias = LocalProfiles.normalizeAlias(alias)))
        refresh()
    }

    /**
     * The last remaining profile cannot be deleted. If the active profile is deleted, the first
     * other profile in DAO order becomes active, and those preferences are passed into the delete
     * transaction.
     */
    suspend fun deleteProfile(id: String) = command(profileScoped = false) {
        val profiles = dao.profiles()
        require(profiles.size > 1 && profiles.any { it.id == id })
        val current = mutable.value.preferences
        val next = if (current.activeProfileId == id) current.copy(activeProfileId = profiles.first { it.id != id }.id) else current
        database.withTransaction { deleteProfileData(id, next) }
        refresh(next)
    }

    suspend fun recordLearning(exerciseId: String, independent: Boolean, assisted: Boolean) = command {
        recordLearning(this@StudyStore, exerciseId, independent, assisted)
    }

    /**
     * Reading inside one transaction gives a consistent snapshot across tables. The encoding also
     * receives the loaded question list.
     */
    suspend fun exportBackup(): ByteArray = backupOperation {
        val data = database.withTransaction { exportBackupData(this@StudyStore) }
        BackupCodec.encode(data, mutable.value.allQuestions)
    }

    suspend fun inspectBackup(bytes: ByteArray): BackupPreview = backupOperation {
        inspectBackup(bytes, this@StudyStore)
    }

    suspend fun restoreBackup(bytes: ByteArray): BackupPreview = backupOperation {
        restoreBackup(bytes, this@StudyStore)
    }

    /**
     * Unlike command, this is not profile-scoped and reports failure by throwing. It refuses while
     * loading or when no questions are loaded. Any exception other than cancellation or
     * BackupException is wrapped as an IO BackupException that keeps the cause.
     */
    private suspend fun <T> backupOperation(block: suspend () -> T): T {
        ready.await()
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                if (mutable.value.loading || mutable.value.allQuestions.isEmpty()) throw BackupException(BackupException.Reason.IO)
                try {
                    block()
                } catch (error: CancellationException) {
                    throw error
                } catch (error: BackupException) {
                    throw error
                } catch (error: Exception) {
                    throw BackupException(BackupException.Reason.IO, error)
                }
            }
        }
    }

    /**
     * Writes under the currently active profile id and then refreshes, so callers must already
     * hold the mutex.
     */
    internal suspend fun savePreparation(value: PreparationState) {
        val profileId = mutable.value.preferences.activeProfileId
        dao.savePreparation(PreparationEntity(profileId, PreparationJson.encode(value).toString()))
        refresh()
    }

    /**
     * Does nothing while an interview is in progress, leaving that run untouched.
     */
    suspend fun startInterview(short: Boolean) = command {
        val current = mutable.value.preparation
        if (current.interview != null) return@command
        val run = InterviewRun(
            UUID.randomUUID().toString(),
            PreparationCatalog.select(short),
            System.currentTimeMillis()
        )
        savePreparation(current.copy(interview = run))
    }

    /**
     * Only "help", "compare" and "rate" are accepted; any other action throws and becomes
     * "save_failed". "rate" also requires a rating.
     */
    suspend fun interviewStep(expectedId: String, action: String, rating: InterviewRating? = null) = command {
        val current = mutable.value.preparation
        val run = current.interview ?: return@command
        val next = when (action) {
            "help" -> InterviewReducer.help(run, expectedId)
            "compare" -> InterviewReducer.compare(run, expectedId)
            "rate" -> InterviewReducer.rate(run, expectedId, requireNotNull(rating), System.currentTimeMillis())
            else -> throw IllegalStateException("Unknown interview command")
        }
        // An unchanged run means the reducer made no change, so nothing is written.
        if (next == run) return@command
        // A completed run moves to the front of history, capped at 20. With 20 entries already
        // stored, the new list has 21 and take(20) drops the oldest.
        val preparation = if (next.completed) current.copy(interview = null, history = (listOf(next) + current.history).take(20)) else current.copy(interview = next)
        savePreparation(preparation)
    }

    suspend fun setChecklist(id: String, checked: Boolean) = command {
        setChecklist(this@StudyStore, id, checked)
    }

    suspend fun companionGuide(expectedId: String, helped: Boolean = false) = command {
        // Without an active session the call is a no-op. Like the other session commands, it
        // writes only when the reducer returns a changed session.
        val current = mutable.value.activeSession ?: return@command
        val next = if (helped) SessionReducer.companionHelp(current, expectedId) else SessionReducer.companionGuide(current, expectedId)
        if (next == current) return@command
        dao.saveSession(SessionEntity.from(next))
        refresh()
    }

    suspend fun markSeen(questionId: String) = command {
        // An id unknown to the content repository fails here and is reported as "save_failed".
        require(content.get(questionId) != null)
        val current = mutable.value.progress[questionId] ?: QuestionProgress(questionId)
        // A question already marked seen is not written again.
        if (current.seen) return@command
        dao.saveProgress(ProgressEntity.from(current.copy(seen = true), mutable.value.preferences.activeProfileId))
        refresh()
    }

    suspend fun toggleFavorite(questionId: String) = command {
        require(content.get(questionId) != null)
        val current = mutable.value.progress[questionId] ?: QuestionProgress(questionId)
        // Unlike markSeen, this writes on every call, flipping the stored flag.
        dao.saveProgress(ProgressEntity.from(current.copy(favorite = !current.favorite), mutable.value.preferences.activeProfileId))
        refresh()
    }

    /**
     * Does nothing if a session is already active. MOCK takes its questions from ExamRules and
     * ignores questionIds and length. Other modes use the review schedule or the given ids. length
     * is clamped to 1..50, so 0 becomes 1 and 80 becomes 50.
     */
    suspend fun startSession(mode: SessionMode, questionIds: List<String>? = null, length: Int = 10) = command {
        if (mutable.value.activeSession != null) return@command
        val version = mutable.value.preferences.bank
        val special6520 = mutable.value.preferences.special6520
        val progress = mutable.value.progress
        val questions = mutable.value.questions
        val rules = ExamRules.rule(version, special6520)
        val selected = when (mode) {
            SessionMode.MOCK -> ExamRules.selectMock(questions, rules)
            else -> if (questionIds == null) ReviewSchedule.plan(questions, progress, System.currentTimeMillis(), length.coerceIn(1, 50)) else {
                val byId = questions.associateBy { it.id }
                // Explicit ids must be non-empty, unique and all present in the current question
                // list. They keep the caller's order and are then truncated to the clamped length.
                require(questionIds.isNotEmpty() && questionIds.distinct().size == questionIds.size && questionIds.all { it in byId })
                questionIds.map { byId.getValue(it) }.take(length.coerceIn(1, 50))
            }
        }
        // An empty selection, for example from an empty schedule, fails here instead of starting
        // an empty session.
        require(selected.isNotEmpty())
        val session = StudySession(
            id = UUID.randomUUID().toString(), bankVersion = version, special6520 = special6520,
            mode = mode, questions = selected, startedAt = System.currentTimeMillis(), rule = rules, profileId = mutable.value.preferences.activeProfileId
        )
        database.withTransaction { startSession(session, selected) }
        refresh()
    }

    /**
     * The source session must belong to the active profile, be completed and not cancelled, and
     * use the same bank and special6520 setting as the current preferences.
     */
    suspend fun startReview(sourceSessionId: String, replaceSessionId: String? = null) = command {
        val snapshot = mutable.value
        val source = requireNotNull(snapshot.sessions.firstOrNull { it.id == sourceSessionId })
        require(source.profileId == snapshot.preferences.activeProfileId && source.completed && source.outcome != Outcome.CANCELLED)
        require(source.bankVersion == snapshot.preferences.bank && source.special6520 == snapshot.preferences.special6520)
        val review = SessionReviews.select(source)
        val selected = review.questions
        require(selected.isNotEmpty())
        val currentSession = snapshot.activeSession
        // These two guards allow only two cases: no active session and no replaceSessionId, or
        // replaceSessionId equal to the active session's id. An active session without a matching
        // id, or an id with no active session, leaves everything unchanged.
        if (currentSession != null && currentSession.id != replaceSessionId) return@command
        if (replaceSessionId != null && replaceSessionId != currentSession?.id) return@command
        // One timestamp is shared by the new session and the transaction, which also receives the
        // session being replaced.
        val startedAt = System.currentTimeMillis()
        val session = StudySession(
            id = UUID.randomUUID().toString(), bankVersion = source.bankVersion, special6520 = source.special6520,
            mode = SessionMode.PRACTICE, questions = selected, startedAt = startedAt, rule = source.rule, profileId = source.profileId
        )
        database.withTransaction {
            startReview(currentSession, startedAt, session, selected, snapshot, source)
        }
        refresh()
    }

    suspend fun markTried(expectedQuestionId: String) = command {
        val current = mutable.value.activeSession ?: return@command
        val next = SessionReducer.markTried(current, expectedQuestionId)
        if (next == current) return@command
        dao.saveSession(SessionEntity.from(next))
        refresh()
    }

    suspend fun reveal(expectedQuestionId: String) = command {
        val current = mutable.value.activeSession ?: return@command
        val next = SessionReducer.reveal(current, expectedQuestionId)
        if (next == current) return@command
        dao.saveSession(SessionEntity.from(next))
        refresh()
    }

    suspend fun answer(expectedQuestionId: String, grade: Grade, answeredCount: Int = 0) = command {
        val current = mutable.value.activeSession ?: return@command
        // A null attempt means the reducer rejected the answer, so nothing is stored.
        val (next, attempt) = SessionReducer.answer(current, expectedQuestionId, grade, System.currentTimeMillis(), answeredCount)
        if (attempt == null) return@command
        // The attempt and the updated session are written in one transaction, so neither is saved
        // without the other.
        database.withTransaction { saveAnswer(attempt, next) }
        refresh()
    }

    suspend fun cancelSession(sessionId: String) = command {
        // Only unfinished sessions already loaded for the active profile can be cancelled. Unknown
        // or completed ids are ignored.
        val session = mutable.value.sessions.firstOrNull { it.id == sessionId && !it.completed } ?: return@command
        dao.saveSession(SessionEntity.from(session.copy(outcome = Outcome.CANCELLED, completedAt = System.currentTimeMillis())))
        refresh()
    }

    suspend fun clearAllData() = command(profileScoped = false) {
        database.withTransaction { clearAllStoredData() }
        // refresh runs with default preferences. Its check requires the clearing transaction to
        // leave at least one profile row.
        refresh(defaults())
        try {
            // Clearing the legacy store means a later start without a settings row reads defaults
            // instead of old values.
            application.studyDataStore.edit { it.clear() }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Failing to clear the legacy DataStore preferences is not treated as an error.
        }
    }

    /**
     * Writes the state directly without the mutex, so a command running at the same time may set a
     * new error afterwards.
     */
    fun dismissError() {
        mutable.value = mutable.value.copy(error = null)
    }

    /**
     * Commands run in their callers' coroutines, so cancelling the scope only stops an initial
     * load that is still running.
     */
    fun close() {
        scope.cancel()
        database.close()
    }

    /**
     * A stored settings row takes priority. Otherwise the legacy DataStore values are read once
     * and saved as JSON, so later starts use the row.
     */
    private suspend fun readPreferences(): StudyPreferences {
        dao.settings()?.let { return PreferencesJson.decode(JSONObject(it.preferencesJson)) }
        val legacy = readLegacyPreferences()
        dao.saveSettings(SettingsEntity(preferencesJson = PreferencesJson.encode(legacy).toString()))
        return legacy
    }

    /**
     * Each legacy value is checked on its own. A value outside the allowed set falls back to its
     * default. speechRate is clamped to 0.5..1.5, so 2.0 becomes 1.5, and a NaN or infinite rate
     * becomes 0.85. dailyGoal 0 becomes 1.
     */
    private suspend fun readLegacyPreferences(): StudyPreferences {
        val values = application.studyDataStore.data.first()
        val defaults = defaults()
        return StudyPreferences(
            language = values[Keys.language]?.takeIf { it in listOf("es", "en") } ?: defaults.language,
            bank = values[Keys.bank]?.takeIf { it in listOf("2008", "2025") } ?: defaults.bank,
            special6520 = values[Keys.special6520] ?: false,
            simpleMode = values[Keys.simpleMode] ?: false,
            theme = values[Keys.theme]?.takeIf { it in listOf("light", "dark") } ?: "light",
            speechRate = values[Keys.speechRate]?.let { if (!it.isFinite()) 0.85f else it.coerceIn(0.5f, 1.5f) } ?: 0.85f,
            dailyGoal = (values[Keys.dailyGoal] ?: 10).coerceIn(1, 50),
            onboardingComplete = values[Keys.onboardingComplete] ?: false,
            practiceLanguage = values[Keys.practiceLanguage]?.takeIf { it in listOf("en", "es") } ?: "en",
            showSpanish = values[Keys.showSpanish] ?: true,
            bankConfirmed = values[Keys.bankConfirmed] ?: false
        )
    }

    /**
     * These names must match the keys already in the legacy DataStore, or readLegacyPreferences
     * silently returns defaults.
     */
    private object Keys {
        val language = stringPreferencesKey("language")
        val bank = stringPreferencesKey("bank")
        val special6520 = booleanPreferencesKey("special_65_20")
        val simpleMode = booleanPreferencesKey("simple_mode")
        val theme = stringPreferencesKey("theme")
        val speechRate = floatPreferencesKey("speech_rate")
        val dailyGoal = intPreferencesKey("daily_goal")
        val onboardingComplete = booleanPreferencesKey("onboarding_complete")
        val practiceLanguage = stringPreferencesKey("practice_language")
        val showSpanish = booleanPreferencesKey("show_spanish")
        val bankConfirmed = booleanPreferencesKey("bank_confirmed")
    }
}
