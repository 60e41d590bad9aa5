/*
 * Turns a backup snapshot into a single UTF-8 JSON document and reads it back, and checks every
 * record against the question catalog and the exam rules on both paths. encode validates the data,
 * serializes the payload to a string, and wraps that string with a format tag, the schema number
 * and its SHA-256 hex digest. decode reverses these steps in order: size, strict UTF-8, nesting
 * depth, envelope, digest, then payload. It upgrades schema 1 and 2 data to the profile-keyed
 * shape and runs the same validate as encode. Failures surface as BackupException with a reason;
 * unexpected exceptions are wrapped as INVALID.
 */
package com.lantelin.study.data

import com.lantelin.study.core.ExamRules
import com.lantelin.study.core.Grade
import com.lantelin.study.core.LearningCatalog
import com.lantelin.study.core.LocalProfiles
import com.lantelin.study.core.Outcome
import com.lantelin.study.core.PreparationState
import com.lantelin.study.core.Question
import com.lantelin.study.core.SessionMode
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import androidx.room.withTransaction

internal object BackupCodec {
    /**
     * decode rejects any other format value with a require, which becomes INVALID.
     */
    private const val FORMAT = "com.lantelin.study.backup"
    /**
     * encode always writes this number, while decode accepts 1 up to this value and branches on it
     * for fields that older payloads lack.
     */
    private const val SCHEMA = 3
    /**
     * Both encode and decode enforce this limit, so anything encode returns stays within the size
     * decode accepts.
     */
    const val MAX_BYTES = 16 * 1024 * 1024

    /**
     * The inclusive upper bound for every timestamp that validate checks, with 0 as the lower
     * bound.
     */
    private const val MAX_TIME = 32_503_680_000_000L

    /**
     * validate runs before any JSON is built, so invalid data throws without producing bytes. The
     * payload is kept as a string inside the envelope so the digest covers exactly the text that
     * decode hashes again.
     */
    internal fun encode(data: BackupData, questions: List<Question>): ByteArray {
        validate(data, questions)
        val payload = obj(
            "preparations" to array(data.preparations.toList()) { (profileId, state) ->
                obj("profileId" to profileId, "state" to PreparationJson.encode(state))
            },
            "createdAt" to data.createdAt,
            "preferences" to PreferencesJson.encode(data.preferences),
            "profiles" to array(data.profiles) { p -> obj("id" to p.id, "alias" to p.alias, "createdAt" to p.createdAt) },
            "sessions" to array(data.sessions) { s -> obj("id" to s.id, "profileId" to s.profileId, "bankVersion" to s.bankVersion, "special6520" to s.special6520, "mode" to s.mode, "questions" to JSONArray(s.questionsJson), "currentIndex" to s.currentIndex, "tried" to s.tried, "revealed" to s.revealed, "assisted" to s.assisted, "outcome" to s.outcome, "startedAt" to s.startedAt, "completedAt" to s.completedAt, "ruleMaximum" to s.ruleMaximum, "ruleRequired" to s.ruleRequired, "ruleRevision" to s.ruleRevision, "ruleSourceUrl" to s.ruleSourceUrl) },
            "attempts" to array(data.attempts) { a -> obj("id" to a.id, "sessionId" to a.sessionId, "questionId" to a.questionId, "position" to a.position, "grade" to a.grade, "assisted" to a.assisted, "dynamicUnverified" to a.dynamicUnverified, "contentRevision" to a.contentRevision, "recordedAt" to a.recordedAt, "evaluationSource" to a.evaluationSource, "answeredCount" to a.answeredCount) },
            "progress" to array(data.progress) { p -> obj("profileId" to p.profileId, "questionId" to p.questionId, "seen" to p.seen, "favorite" to p.favorite, "totalAttempts" to p.totalAttempts, "independentCorrect" to p.independentCorrect, "recoverySessions" to p.recoverySessions, "lastRecoverySessionId" to p.lastRecoverySessionId, "dueAt" to p.dueAt, "lastGrade" to p.lastGrade, "lastAttemptAt" to p.lastAttemptAt, "lastContentRevision" to p.lastContentRevision) },
            "learning" to array(data.learning) { p -> obj("profileId" to p.profileId, "exerciseId" to p.exerciseId, "attempts" to p.attempts, "independent" to p.independent, "assisted" to p.assisted, "lastPracticed" to p.lastPracticed) },
        ).toString()
        // The payload goes in as a JSON string, not a nested object, so the hex digest is taken
        // over that exact text.
        val root = obj("format" to FORMAT, "schema" to SCHEMA, "appVersion" to "1.0.0", "payload" to payload, "sha256" to sha256(payload)).toString()
        val bytes = root.toByteArray(Charsets.UTF_8)
        // The size is only known after encoding, so an oversized snapshot fails here instead of
        // producing a file that decode would refuse.
        if (bytes.size > MAX_BYTES) throw BackupException(BackupException.Reason.TOO_LARGE)
        return bytes
    }

    /**
     * Checks run cheapest first: empty and size checks before decoding, then the nesting scan
     * before any parser sees the text.
     */
    internal fun decode(bytes: ByteArray, questions: List<Question>): BackupData {
        if (bytes.isEmpty()) throw BackupException(BackupException.Reason.EMPTY)
        if (bytes.size > MAX_BYTES) throw BackupException(BackupException.Reason.TOO_LARGE)
        return try {
            // The REPORT actions make malformed or unmappable bytes throw instead of being
            // replaced, and the catch at the end maps that to INVALID.
            val text = Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString()
            // Runs on the outer text here and again on the payload string, because the payload is
            // parsed separately.
            boundedNesting(text)
            val root = parseObject(text)
            require(root.getString("format") == FORMAT)
            val schema = root.getInt("schema")
            // An out-of-range schema reports UNSUPPORTED rather than INVALID; the rethrow branch
            // below keeps that reason.
            if (schema !in 1..SCHEMA) throw BackupException(BackupException.Reason.UNSUPPORTED)
            val payload = root.getString("payload")
            val digest = root.getString("sha256")
            // The digest must be 64 lowercase hex characters, which is the form sha256 produces,
            // so the byte comparison only matches exact text.
            require(digest.matches(Regex("[a-f0-9]{64}")) && MessageDigest.isEqual(digest.toByteArray(), sha256(payload).toByteArray()))
            boundedNesting(payload)
            val p = parseObject(payload)
            // Schema 3 payloads must name the active profile; older ones get "default" assigned
            // just below.
            if (schema >= 3) require(p.getJSONObject("preferences").has("activeProfileId"))
            // Each list has a size cap that is checked before its items are decoded. Profiles
            // allow 5 from schema 3 and 1 before. Schema 3 preparations must have distinct profile
            // ids. Schema 2 maps its single "preparation" to "default", and schema 1 gets a fresh
            // PreparationState.
            val data = BackupData(
                createdAt = p.getLong("createdAt"),
                preferences = PreferencesJson.decode(p.getJSONObject("preferences")).let { decoded ->
                    if (schema < 3) decoded.copy(activeProfileId = "default") else decoded
                },
                profiles = list(p, "profiles", if (schema >= 3) LocalProfiles.MAX_PROFILES else 1) { ProfileEntity(it.getString("id"), it.getString("alias"), it.getLong("createdAt")) },
                sessions = list(p, "sessions", 5000) { SessionEntity(it.getString("id"), it.getString("profileId"), it.getString("bankVersion"), it.getBoolean("special6520"), it.getString("mode"), it.getJSONArray("questions").toString(), it.getInt("currentIndex"), it.getBoolean("tried"), it.getBoolean("revealed"), it.getBoolean("assisted"), it.getString("outcome"), it.getLong("startedAt"), it.nullableLong("completedAt"), it.getInt("ruleMaximum"), it.getInt("ruleRequired"), it.getString("ruleRevision"), it.getString("ruleSourceUrl")) },
                attempts = list(p, "attempts", 100_000) { AttemptEntity(it.getString("id"), it.getString("sessionId"), it.getString("questionId"), it.getInt("position"), it.getString("grade"), it.getBoolean("assisted"), it.getBoolean("dynamicUnverified"), it.getString("contentRevision"), it.getLong("recordedAt"), it.getString("evaluationSource"), it.getInt("answeredCount")) },
                progress = list(p, "progress", 1_140) { ProgressEntity(it.getString("profileId"), it.getString("questionId"), it.getBoolean("seen"), it.getBoolean("favorite"), it.getInt("totalAttempts"), it.getInt("independentCorrect"), it.getInt("recoverySessions"), it.nullableString("lastRecoverySessionId"), it.nullableLong("dueAt"), it.nullableString("lastGrade"), it.nullableLong("lastAttemptAt"), it.nullableString("lastContentRevision")) },
                learning = list(p, "learning", 1_000) { LearningProgressEntity(it.getString("exerciseId"), it.getInt("attempts"), it.getInt("independent"), it.getInt("assisted"), it.getLong("lastPracticed"), if (schema >= 3) it.getString("profileId") else "default") },
                preparations = if (schema >= 3) list(p, "preparations", LocalProfiles.MAX_PROFILES) { item -> item.getString("profileId") to PreparationJson.decode(item.getJSONObject("state")) }.let { entries -> require(entries.map { it.first }.distinct().size == entries.size); entries.toMap() }
                    else mapOf("default" to if (schema == 2) PreparationJson.decode(p.getJSONObject("preparation")) else PreparationState()),
            )
            // single() also throws when the list is empty, so pre-3 data must hold exactly one
            // profile, with the id "default".
            if (schema < 3) require(data.profiles.single().id == "default")
            // Runs after the upgrade, so old and new schemas meet the same rules.
            validate(data, questions)
            data
        } catch (error: BackupException) {
            // Rethrown as is so reasons such as UNSUPPORTED or TOO_LARGE are not turned into
            // INVALID.
            throw error
        } catch (error: Exception) {
            // Any other failure, including missing keys, wrong JSON types, unknown enum names and
            // failed require calls, becomes INVALID and keeps the cause.
            throw BackupException(BackupException.Reason.INVALID, error)
        }
    }

    /**
     * Throws on the first broken rule. Most checks are require calls that throw
     * IllegalArgumentException; a rule revision mismatch throws BackupException UNSUPPORTED.
     */
    internal fun validate(data: BackupData, questions: List<Question>) {
        data.preparations.values.forEach(PreparationJson::validate)
        PreferencesJson.validate(data.preferences)
        require(data.createdAt in 0..MAX_TIME && data.profiles.size in 1..5)
        val ids = data.profiles.map(ProfileEntity::id).toSet()
        // Profile ids must be unique and match the identity pattern. The active profile must be
        // one of them, and the preparations map must be keyed by exactly the same id set.
        require(ids.size == data.profiles.size && ids.all(::identity) && data.preferences.activeProfileId in ids && data.preparations.keys == ids)
        // Only the "default" profile may have a blank alias, and it allows 80 characters; every
        // other alias must be non-blank and at most 30. No alias may contain control characters.
        data.profiles.forEach { profile ->
            require(profile.alias.length <= (if (profile.id == "default") 80 else 30) && (profile.id == "default" || profile.alias.isNotBlank()) && profile.alias.none(Char::isISOControl) && profile.createdAt in 0..MAX_TIME)
        }
        val byId = questions.associateBy(Question::id)
        val sessionsById = data.sessions.associateBy(SessionEntity::id)
        require(data.sessions.size <= 5000 && sessionsById.size == data.sessions.size)
        require(data.attempts.size <= 100_000)
        require(data.attempts.distinctBy { it.id }.size == data.attempts.size)
        // At most one attempt per slot in a session, which the position check further down relies
        // on.
        require(data.attempts.distinctBy { it.sessionId to it.position }.size == data.attempts.size)
        val attemptsBySession = data.attempts.groupBy { it.sessionId }
        // Holds one (profile, bank, special6520) key per in-progress session, so a second
        // unfinished session with the same key fails when add returns false.
        val activeSessions = mutableSetOf<Triple<String, String, Boolean>>()
        data.sessions.forEach { s ->
            require(identity(s.id) && s.profileId in ids && s.bankVersion in listOf("2008", "2025"))
            // valueOf throws on an unknown name, which rejects the session.
            val mode = SessionMode.valueOf(s.mode)
            val outcome = Outcome.valueOf(s.outcome)
            val snapshot = QuestionJson.decodeList(s.questionsJson)
            require(snapshot.size in 1..50 && snapshot.distinctBy(Question::id).size == snapshot.size)
            snapshot.forEach { require(it.bankVersion == s.bankVersion && (!s.special6520 || it.special6520)) }
            snapshot.forEach { q ->
                val catalog = requireNotNull(byId[q.id])
                require(q.bankVersion == catalog.bankVersion && q.officialNumber == catalog.officialNumber &&
                    q.requiredAnswerCount == catalog.requiredAnswerCount && q.special6520 == catalog.special6520)
                require(q.dynamicAnswerKey == catalog.dynamicAnswerKey)
                require(q.topicId.length <= 80 && q.contentRevision.length in 1..120 && q.reviewedAt.length <= 40)
                require(q.questionEn.length in 1..4000 && q.questionEs.length in 1..4000)
                require(q.answersEn.size in 1..100 && q.answersEs.size in 1..100 && (q.answersEn + q.answersEs).all { it.length in 1..4000 })
                require(q.explanationEn.length <= 8000 && q.explanationEs.length <= 8000)
                require(q.answerGuidanceEn.length <= 4000 && q.answerGuidanceEs.length <= 4000)
                require(q.translationStatus.length <= 160 && q.publicationState.length <= 80 && q.sourceTitle.length <= 250)
                require(officialUrl(q.sourceUrl))
            }
            require(s.startedAt in 0..MAX_TIME && s.completedAt?.let { it in 0..MAX_TIME } != false)
            require(s.ruleMaximum in 1..50 && s.ruleRequired in 1..s.ruleMaximum && s.ruleRevision.length in 1..120 && officialUrl(s.ruleSourceUrl))
            val expectedRule = ExamRules.rule(s.bankVersion, s.special6520)
            // A snapshot recorded under another rule revision is reported as UNSUPPORTED instead
            // of INVALID.
            if (s.ruleRevision != expectedRule.revision) throw BackupException(BackupException.Reason.UNSUPPORTED)
            require(s.ruleMaximum == expectedRule.maximumQuestions && s.ruleRequired == expectedRule.requiredCorrect && s.ruleSourceUrl == expectedRule.sourceUrl)
            if (mode == SessionMode.MOCK) require(snapshot.size == s.ruleMaximum)
            require(s.currentIndex in 0..snapshot.size)
            val answers = attemptsBySession[s.id].orEmpty().sortedBy { it.position }
            // Attempts must fill positions 0 to currentIndex-1 with no gaps; for example,
            // currentIndex 3 requires positions [0, 1, 2].
            require(answers.map { it.position } == (0 until s.currentIndex).toList())
            if (outcome != Outcome.CANCELLED) {
                // Cancelled sessions skip this check. Mock sessions must carry the outcome
                // ExamRules.evaluate gives for their attempts. Other modes are COMPLETED once
                // every question is answered and IN_PROGRESS before that.
                val recomputed = if (mode == SessionMode.MOCK) ExamRules.evaluate(expectedRule, answers.map(AttemptEntity::model))
                    else if (s.currentIndex == snapshot.size) Outcome.COMPLETED else Outcome.IN_PROGRESS
                require(outcome == recomputed)
            }
            if (outcome == Outcome.IN_PROGRESS) {
                require(s.completedAt == null && s.currentIndex < snapshot.size)
                require(activeSessions.add(Triple(s.profileId, s.bankVersion, s.special6520)))
            } else {
                require(s.completedAt != null)
            }
            // Both flags require revealed to be true.
            require(!s.assisted || s.revealed)
            require(!s.tried || s.revealed)
            answers.forEach { a ->
                val q = snapshot[a.position]
                require(identity(a.id) && a.questionId == q.id)
                Grade.valueOf(a.grade)
                require(a.contentRevision == q.contentRevision && a.recordedAt in 0..MAX_TIME)
                require(a.evaluationSource == (if (mode == SessionMode.COMPANION) "companion" else "self") && a.answeredCount in 0..100)
                require(a.dynamicUnverified == q.requiresVerification)
                // Questions that need verification can only be recorded as UNASSESSED, and a
                // CORRECT grade needs at least the question's required number of answers.
                require(!q.requiresVerification || a.grade == "UNASSESSED")
                require(a.grade != "CORRECT" || a.answeredCount >= q.requiredAnswerCount)
            }
        }
        // Covers attempts whose session id is absent, which the per-session loop never sees;
        // without this check, getValue on the next line would throw.
        data.attempts.forEach { require(it.sessionId in sessionsById) }
        val attemptsByQualified = data.attempts.groupBy { sessionsById.getValue(it.sessionId).profileId to it.questionId }
        // Progress rows are unique per (profile, question), so there can be no more than catalog
        // size times profile count.
        require(data.progress.size <= byId.size * ids.size && data.progress.distinctBy { it.profileId to it.questionId }.size == data.progress.size)
        val progressKeys = data.progress.map { it.profileId to it.questionId }.toSet()
        // Every (profile, question) pair that has attempts must have a progress row.
        require(attemptsByQualified.keys.all(progressKeys::contains))
        data.progress.forEach { p ->
            require(p.profileId in ids && p.questionId in byId)
            val keyed = attemptsByQualified[p.profileId to p.questionId].orEmpty()
            // The stored counters must equal the totals recomputed from the attempts of that
            // profile and question.
            require(p.totalAttempts == keyed.size && p.independentCorrect == keyed.count { it.model().independentlyCorrect })
            require(p.recoverySessions in 0..p.independentCorrect)
            // The recovery session must belong to the same profile and hold an independently
            // correct attempt on this question.
            p.lastRecoverySessionId?.let { sessionId ->
                val session = sessionsById[sessionId]
                require(session?.profileId == p.profileId && keyed.isNotEmpty() && keyed.any { it.sessionId == sessionId && it.model().independentlyCorrect })
            }
            require(p.dueAt == null || p.dueAt in 0..MAX_TIME)
            require(p.lastAttemptAt == null || p.lastAttemptAt in 0..MAX_TIME)
            p.lastGrade?.let { Grade.valueOf(it) }
            require(p.lastContentRevision == null || p.lastContentRevision.length in 1..120)
            // Any recorded attempt means the question was seen and has a last attempt time.
            require(p.totalAttempts == 0 || (p.seen && p.lastAttemptAt != null))
        }
        require(data.learning.size <= 1000 && data.learning.distinctBy { it.profileId to it.exerciseId }.size == data.learning.size)
        // The sum is taken as Long so two large Int counts cannot overflow before the comparison.
        data.learning.forEach { l -> require(l.profileId in ids && l.exerciseId in LearningCatalog.ids && l.attempts in 0..1_000_000 && l.independent in 0..l.attempts && l.assisted in 0..l.attempts && l.independent.toLong() + l.assisted <= l.attempts && l.lastPracticed in 0..MAX_TIME) }
    }

    /**
     * 1 to 128 characters drawn from letters, digits and ":._-".
     */
    private fun identity(value: String) = value.matches(Regex("[A-Za-z0-9:._-]{1,128}"))

    private fun officialUrl(value: String) = runCatching {
        val uri = URI(value)
        val host = uri.host?.lowercase().orEmpty()
        value.length <= 2000 && uri.scheme == "https" && (host.endsWith(".gov") || host == "gov") && uri.userInfo == null
    }.getOrDefault(false)
    /**
     * Two lowercase hex digits per byte give 64 characters, the form decode's regex expects.
     */
    private fun sha256(value: String) = MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
    /**
     * Null values are stored as JSONObject.NULL so the key stays present, and the nullable readers
     * below turn it back into null.
     */
    private fun obj(vararg fields: Pair<String, Any?>) = JSONObject().apply { fields.forEach { put(it.first, it.second ?: JSONObject.NULL) } }
    private fun <T> array(values: List<T>, encode: (T) -> JSONObject) = JSONArray().apply { values.forEach { put(encode(it)) } }
    /**
     * The count is checked before decoding, so an oversized array throws without building any
     * items.
     */
    private fun <T> list(root: JSONObject, key: String, maximum: Int, decode: (JSONObject) -> T): List<T> {
        val array = root.getJSONArray(key)
        require(array.length() <= maximum)
        return List(array.length()) { index -> decode(array.getJSONObject(index)) }
    }
    /**
     * isNull is true for both a JSON null and a missing key, so these readers return null in
     * either case.
     */
    private fun JSONObject.nullableString(key: String) = if (isNull(key)) null else getString(key)
    private fun JSONObject.nullableLong(key: String) = if (isNull(key)) null else getLong(key)

    /** Parses a single JSON object and rejects any trailing content. */
    private fun parseObject(value: String): JSONObject {
        val tokener = JSONTokener(value)
        val parsed = tokener.nextValue()
        require(parsed is JSONObject && tokener.nextClean() == '\u0000')
        return parsed
    }

    /** Rejects unbalanced input or nesting deeper than 24 levels, ignoring brackets inside strings. */
    private fun boundedNesting(value: String) {
        // A scan of raw characters that needs no parser, so it runs before JSONTokener sees deep
        // input.
        var depth = 0
        var escaped = false
        var quoted = false
        value.forEach { character ->
            when {
                // The character after a backslash inside a string is skipped, so \" does not close
                // the string.
                escaped -> escaped = false
                quoted && character == '\\' -> escaped = true
                character == '"' -> quoted = !quoted
                // Depth is raised before the comparison, so the 25th open bracket throws. In
                // {"a":"[{"}, the bracket and brace inside the quotes are ignored and the depth
                // goes 1 then 0.
                !quoted && (character == '{' || character == '[') && ++depth > 24 -> throw IllegalArgumentException()
                !quoted && (character == '}' || character == ']') && --depth < 0 -> throw IllegalArgumentException()
            }
        }
        // Also rejects input that ends inside a string or with brackets still open.
        require(depth == 0 && !quoted)
    }
}

/*
 * Restores a backup by wiping every study table and re-inserting the snapshot inside one Room
 * transaction, so a thrown check or insert error rolls back and leaves the earlier data in place.
 */
suspend fun StudyDatabase.replaceBackup(data: BackupData): Unit = withTransaction {
    val dao = dao()
    dao.clearAttempts()
    dao.clearSessions()
    dao.clearProgress()
    dao.clearLearningProgress()
    dao.clearPreparation()
    dao.clearProfiles()
    // Inserts run in the reverse of the clearing order: profiles first, then sessions, then
    // attempts.
    data.profiles.forEach { dao.insertProfile(it) }
    data.sessions.forEach { dao.saveSession(it) }
    // Every restored attempt must actually be inserted.
    data.attempts.forEach { attempt -> check(dao.insertAttempt(attempt) != -1L) }
    data.progress.forEach { dao.saveProgress(it) }
    data.learning.forEach { dao.saveLearningProgress(it) }
    data.preparations.forEach { (profile, state) ->
        dao.savePreparation(PreparationEntity(profile, PreparationJson.encode(state).toString()))
    }
    dao.saveSettings(SettingsEntity(preferencesJson = PreferencesJson.encode(data.preferences).toString()))
}
