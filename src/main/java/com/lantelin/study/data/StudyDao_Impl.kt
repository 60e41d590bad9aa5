/*
 * Persists and reads a study program's profiles, sessions, attempts, per-question progress,
 * per-exercise learning progress, preparation state and settings in SQLite through Room. The
 * constructor builds one statement adapter per write shape: plain inserts for profiles and
 * attempts, and insert-then-update pairs for the upserts. Every write method runs its adapter or
 * DELETE inside a write transaction through performSuspending. Every read prepares a SELECT, maps
 * each row column by column into an entity, and closes the statement in a finally block. The
 * per-profile deletes share the sessions table, because attempts are matched to a profile only
 * through their session, so a profile's attempts must be deleted before its sessions.
 */
package com.lantelin.study.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements StudyDao over the given RoomDatabase. The adapters are built once in init and reused
 * by every call. Each SQL column list is matched to bind positions by order, so adding a column
 * means changing the SQL string, every bind index after it and the matching read code together.
 */
@Suppress("UNCHECKED_CAST")
public class StudyDao_Impl(
  private val __db: RoomDatabase,
) : StudyDao {
  /**
   * Strict insert for profiles. A second row with an existing id fails instead of replacing it.
   * saveProfile uses the upsert adapter below when replacement is wanted.
   */
  private val __insertAdapterOfProfileEntity: EntityInsertAdapter<ProfileEntity>

  /**
   * Insert-only adapter for attempts. No upsert exists for this table, so an attempt row is never
   * rewritten by this DAO once stored.
   */
  private val __insertAdapterOfAttemptEntity: EntityInsertAdapter<AttemptEntity>

  /**
   * Upsert for preparation, keyed on profileId, so each profile keeps at most one stored
   * preparation state.
   */
  private val __upsertAdapterOfPreparationEntity: EntityUpsertAdapter<PreparationEntity>

  /**
   * Upsert for settings, keyed on the integer id column.
   */
  private val __upsertAdapterOfSettingsEntity: EntityUpsertAdapter<SettingsEntity>

  /**
   * Upsert for learning_progress, keyed on the pair exerciseId and profileId, as the UPDATE's
   * WHERE clause shows.
   */
  private val __upsertAdapterOfLearningProgressEntity: EntityUpsertAdapter<LearningProgressEntity>

  /**
   * Upsert for profiles, keyed on id. It uses the same INSERT text as the strict insert adapter,
   * but the upsert wrapper turns a key conflict into an update.
   */
  private val __upsertAdapterOfProfileEntity: EntityUpsertAdapter<ProfileEntity>

  /**
   * Upsert for sessions, keyed on id, so saving the same session again overwrites all seventeen
   * columns.
   */
  private val __upsertAdapterOfSessionEntity: EntityUpsertAdapter<SessionEntity>

  /**
   * Upsert for question_progress, keyed on the pair profileId and questionId.
   */
  private val __upsertAdapterOfProgressEntity: EntityUpsertAdapter<ProgressEntity>
  init {
    // OR ABORT makes a duplicate id raise a constraint error and undo this statement. The error
    // propagates out of insertProfile, and its transaction is not committed.
    this.__insertAdapterOfProfileEntity = object : EntityInsertAdapter<ProfileEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `profiles` (`id`,`alias`,`createdAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        // SQLite parameters are numbered from 1 and follow the column list in the query text: id,
        // alias, createdAt.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.alias)
        statement.bindLong(3, entity.createdAt)
      }
    }
    this.__insertAdapterOfAttemptEntity = object : EntityInsertAdapter<AttemptEntity>() {
      // Eleven columns and eleven placeholders. A mismatch between the two would fail at prepare
      // or bind time.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `attempts` (`id`,`sessionId`,`questionId`,`position`,`grade`,`assisted`,`dynamicUnverified`,`contentRevision`,`recordedAt`,`evaluationSource`,`answeredCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AttemptEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.sessionId)
        statement.bindText(3, entity.questionId)
        // position is an Int widened to Long for binding, which loses nothing. Reads narrow it
        // back with toInt.
        statement.bindLong(4, entity.position.toLong())
        statement.bindText(5, entity.grade)
        // SQLite has no boolean type, so flags are stored as 1 or 0. The readers below turn any
        // nonzero value back into true.
        val _tmp: Int = if (entity.assisted) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.dynamicUnverified) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindText(8, entity.contentRevision)
        statement.bindLong(9, entity.recordedAt)
        statement.bindText(10, entity.evaluationSource)
        statement.bindLong(11, entity.answeredCount.toLong())
      }
    }
    // EntityUpsertAdapter first runs this INSERT. If it fails on a unique or primary key
    // constraint, it runs the UPDATE adapter below with the same entity. A plain INSERT uses
    // SQLite's default ABORT policy, so it fails on conflict just as OR ABORT would.
    this.__upsertAdapterOfPreparationEntity = EntityUpsertAdapter<PreparationEntity>(object : EntityInsertAdapter<PreparationEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `preparation` (`profileId`,`stateJson`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PreparationEntity) {
        statement.bindText(1, entity.profileId)
        statement.bindText(2, entity.stateJson)
      }
    }, object : EntityDeleteOrUpdateAdapter<PreparationEntity>() {
      // The SET clause rewrites profileId with the value the WHERE clause matches on, so the key
      // itself never changes through an update.
      protected override fun createQuery(): String = "UPDATE `preparation` SET `profileId` = ?,`stateJson` = ? WHERE `profileId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PreparationEntity) {
        statement.bindText(1, entity.profileId)
        statement.bindText(2, entity.stateJson)
        // Parameter 3 repeats profileId for the WHERE clause. Binding a different value here would
        // update another profile's row.
        statement.bindText(3, entity.profileId)
      }
    })
    this.__upsertAdapterOfSettingsEntity = EntityUpsertAdapter<SettingsEntity>(object : EntityInsertAdapter<SettingsEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `settings` (`id`,`preferencesJson`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SettingsEntity) {
        // id is an Int stored as a 64-bit integer.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.preferencesJson)
      }
    }, object : EntityDeleteOrUpdateAdapter<SettingsEntity>() {
      // The update matches on id. settings() reads only the row whose id is 1, so a settings
      // entity saved with another id is stored but never returned by this DAO.
      protected override fun createQuery(): String = "UPDATE `settings` SET `id` = ?,`preferencesJson` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SettingsEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.preferencesJson)
        statement.bindLong(3, entity.id.toLong())
      }
    })
    // Six columns. profileId comes last here, and the bind order follows that list, not the
    // entity's key order.
    this.__upsertAdapterOfLearningProgressEntity = EntityUpsertAdapter<LearningProgressEntity>(object : EntityInsertAdapter<LearningProgressEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `learning_progress` (`exerciseId`,`attempts`,`independent`,`assisted`,`lastPracticed`,`profileId`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LearningProgressEntity) {
        statement.bindText(1, entity.exerciseId)
        statement.bindLong(2, entity.attempts.toLong())
        statement.bindLong(3, entity.independent.toLong())
        statement.bindLong(4, entity.assisted.toLong())
        statement.bindLong(5, entity.lastPracticed)
        statement.bindText(6, entity.profileId)
      }
    }, object : EntityDeleteOrUpdateAdapter<LearningProgressEntity>() {
      // The WHERE clause needs both exerciseId and profileId, so the same exercise can have
      // separate rows for different profiles.
      protected override fun createQuery(): String = "UPDATE `learning_progress` SET `exerciseId` = ?,`attempts` = ?,`independent` = ?,`assisted` = ?,`lastPracticed` = ?,`profileId` = ? WHERE `exerciseId` = ? AND `profileId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LearningProgressEntity) {
        statement.bindText(1, entity.exerciseId)
        statement.bindLong(2, entity.attempts.toLong())
        statement.bindLong(3, entity.independent.toLong())
        statement.bindLong(4, entity.assisted.toLong())
        statement.bindLong(5, entity.lastPracticed)
        statement.bindText(6, entity.profileId)
        // Positions 7 and 8 repeat the key pair for the WHERE clause, in the same order as the
        // WHERE text: exerciseId, then profileId.
        statement.bindText(7, entity.exerciseId)
        statement.bindText(8, entity.profileId)
      }
    })
    // Used by saveProfile. When the id already exists, the insert's constraint failure sends the
    // entity to the UPDATE below, which can change alias and createdAt.
    this.__upsertAdapterOfProfileEntity = EntityUpsertAdapter<ProfileEntity>(object : EntityInsertAdapter<ProfileEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `profiles` (`id`,`alias`,`createdAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.alias)
        statement.bindLong(3, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<ProfileEntity>() {
      protected override fun createQuery(): String = "UPDATE `profiles` SET `id` = ?,`alias` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProfileEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.alias)
        statement.bindLong(3, entity.createdAt)
        // The fourth parameter repeats id for the WHERE clause.
        statement.bindText(4, entity.id)
      }
    })
    this.__upsertAdapterOfSessionEntity = EntityUpsertAdapter<SessionEntity>(object : EntityInsertAdapter<SessionEntity>() {
      // Seventeen columns. The rule limits and source are stored on each session row itself, so
      // later reads get them from that row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `sessions` (`id`,`profileId`,`bankVersion`,`special6520`,`mode`,`questionsJson`,`currentIndex`,`tried`,`revealed`,`assisted`,`outcome`,`startedAt`,`completedAt`,`ruleMaximum`,`ruleRequired`,`ruleRevision`,`ruleSourceUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.bankVersion)
        // special6520 is stored as 1 or 0, like every other flag here.
        val _tmp: Int = if (entity.special6520) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.mode)
        statement.bindText(6, entity.questionsJson)
        statement.bindLong(7, entity.currentIndex.toLong())
        val _tmp_1: Int = if (entity.tried) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.revealed) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.assisted) 1 else 0
        statement.bindLong(10, _tmp_3.toLong())
        statement.bindText(11, entity.outcome)
        statement.bindLong(12, entity.startedAt)
        // completedAt is nullable. A session without it is bound as SQL NULL, not as 0, so readers
        // can tell "not completed" apart from a zero timestamp.
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpCompletedAt)
        }
        statement.bindLong(14, entity.ruleMaximum.toLong())
        statement.bindLong(15, entity.ruleRequired.toLong())
        statement.bindText(16, entity.ruleRevision)
        statement.bindText(17, entity.ruleSourceUrl)
      }
    }, object : EntityDeleteOrUpdateAdapter<SessionEntity>() {
      // All seventeen columns are rewritten on update. Any field left unset in the entity
      // overwrites the stored value.
      protected override fun createQuery(): String = "UPDATE `sessions` SET `id` = ?,`profileId` = ?,`bankVersion` = ?,`special6520` = ?,`mode` = ?,`questionsJson` = ?,`currentIndex` = ?,`tried` = ?,`revealed` = ?,`assisted` = ?,`outcome` = ?,`startedAt` = ?,`completedAt` = ?,`ruleMaximum` = ?,`ruleRequired` = ?,`ruleRevision` = ?,`ruleSourceUrl` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.profileId)
        statement.bindText(3, entity.bankVersion)
        val _tmp: Int = if (entity.special6520) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.mode)
        statement.bindText(6, entity.questionsJson)
        statement.bindLong(7, entity.currentIndex.toLong())
        val _tmp_1: Int = if (entity.tried) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.revealed) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.assisted) 1 else 0
        statement.bindLong(10, _tmp_3.toLong())
        statement.bindText(11, entity.outcome)
        statement.bindLong(12, entity.startedAt)
        val _tmpCompletedAt: Long? = entity.completedAt
        if (_tmpCompletedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpCompletedAt)
        }
        statement.bindLong(14, entity.ruleMaximum.toLong())
        statement.bindLong(15, entity.ruleRequired.toLong())
        statement.bindText(16, entity.ruleRevision)
        statement.bindText(17, entity.ruleSourceUrl)
        // The 18th parameter is the WHERE id.
        statement.bindText(18, entity.id)
      }
    })
    // Twelve columns. The last five are nullable and are bound one by one below.
    this.__upsertAdapterOfProgressEntity = EntityUpsertAdapter<ProgressEntity>(object : EntityInsertAdapter<ProgressEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `question_progress` (`profileId`,`questionId`,`seen`,`favorite`,`totalAttempts`,`independentCorrect`,`recoverySessions`,`lastRecoverySessionId`,`dueAt`,`lastGrade`,`lastAttemptAt`,`lastContentRevision`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ProgressEntity) {
        statement.bindText(1, entity.profileId)
        statement.bindText(2, entity.questionId)
        val _tmp: Int = if (entity.seen) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmp_1: Int = if (entity.favorite) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
        statement.bindLong(5, entity.totalAttempts.toLong())
        statement.bindLong(6, entity.independentCorrect.toLong())
        statement.bindLong(7, entity.recoverySessions.toLong())
        // Each nullable field picks bindNull or a typed bind. A question that has never been
        // attempted stores NULL for lastGrade and lastAttemptAt, not an empty string or 0.
        val _tmpLastRecoverySessionId: String? = entity.lastRecoverySessionId
        if (_tmpLastRecoverySessionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastRecoverySessionId)
        }
        val _tmpDueAt: Long? = entity.dueAt
        if (_tmpDueAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDueAt)
        }
        val _tmpLastGrade: String? = entity.lastGrade
        if (_tmpLastGrade == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastGrade)
        }
        val _tmpLastAttemptAt: Long? = entity.lastAttemptAt
        if (_tmpLastAttemptAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpLastAttemptAt)
        }
        val _tmpLastContentRevision: String? = entity.lastContentRevision
        if (_tmpLastContentRevision == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLastContentRevision)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<ProgressEntity>() {
      // Keyed on the pair profileId and questionId, which are bound again at positions 13 and 14.
      protected override fun createQuery(): String = "UPDATE `question_progress` SET `profileId` = ?,`questionId` = ?,`seen` = ?,`favorite` = ?,`totalAttempts` = ?,`independentCorrect` = ?,`recoverySessions` = ?,`lastRecoverySessionId` = ?,`dueAt` = ?,`lastGrade` = ?,`lastAttemptAt` = ?,`lastContentRevision` = ? WHERE `profileId` = ? AND `questionId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ProgressEntity) {
        statement.bindText(1, entity.profileId)
        statement.bindText(2, entity.questionId)
        val _tmp: Int = if (entity.seen) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmp_1: Int = if (entity.favorite) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
        statement.bindLong(5, entity.totalAttempts.toLong())
        statement.bindLong(6, entity.independentCorrect.toLong())
        statement.bindLong(7, entity.recoverySessions.toLong())
        val _tmpLastRecoverySessionId: String? = entity.lastRecoverySessionId
        if (_tmpLastRecoverySessionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLastRecoverySessionId)
        }
        val _tmpDueAt: Long? = entity.dueAt
        if (_tmpDueAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDueAt)
        }
        val _tmpLastGrade: String? = entity.lastGrade
        if (_tmpLastGrade == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastGrade)
        }
        val _tmpLastAttemptAt: Long? = entity.lastAttemptAt
        if (_tmpLastAttemptAt == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpLastAttemptAt)
        }
        val _tmpLastContentRevision: String? = entity.lastContentRevision
        if (_tmpLastContentRevision == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLastContentRevision)
        }
        // WHERE parameters, in the order of the WHERE text.
        statement.bindText(13, entity.profileId)
        statement.bindText(14, entity.questionId)
      }
    })
  }

  /**
   * performSuspending(db, isReadOnly = false, inTransaction = true) runs the insert on a writable
   * connection inside a transaction. It suspends the caller instead of blocking it. A duplicate id
   * throws from here.
   */
  public override suspend fun insertProfile(profile: ProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProfileEntity.insert(_connection, profile)
  }

  /**
   * insertAndReturnId returns the SQLite row id of the new row, which is not the text id column of
   * the attempt.
   */
  public override suspend fun insertAttempt(attempt: AttemptEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAttemptEntity.insertAndReturnId(_connection, attempt)
  }

  /**
   * Inserts or replaces the one preparation row for value.profileId.
   */
  public override suspend fun savePreparation(value: PreparationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPreparationEntity.upsert(_connection, value)
  }

  /**
   * Inserts or replaces the settings row with settings.id. It must be saved with id 1 for
   * settings() to find it.
   */
  public override suspend fun saveSettings(settings: SettingsEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSettingsEntity.upsert(_connection, settings)
  }

  /**
   * Inserts or replaces the row for the pair progress.exerciseId and progress.profileId.
   */
  public override suspend fun saveLearningProgress(progress: LearningProgressEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfLearningProgressEntity.upsert(_connection, progress)
  }

  /**
   * Unlike insertProfile, this does not fail when the id already exists. It updates alias and
   * createdAt instead.
   */
  public override suspend fun saveProfile(profile: ProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProfileEntity.upsert(_connection, profile)
  }

  /**
   * Creating a session and updating its current index or outcome both go through this one call.
   */
  public override suspend fun saveSession(session: SessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSessionEntity.upsert(_connection, session)
  }

  /**
   * Inserts or replaces the row for the pair progress.profileId and progress.questionId.
   */
  public override suspend fun saveProgress(progress: ProgressEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfProgressEntity.upsert(_connection, progress)
  }

  /**
   * Returns the preparation row for profileId, or null when none is stored.
   */
  public override suspend fun preparation(profileId: String): PreparationEntity? {
    val _sql: String = "SELECT * FROM preparation WHERE profileId = ?"
    // Reads run with isReadOnly = true and inTransaction = false, so each SELECT sees the database
    // as it is when it runs.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind index 1 fills the single ? in the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        // Looks the column up by name in the result set. A missing column throws instead of
        // reading the wrong index.
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfStateJson: Int = getColumnIndexOrThrow(_stmt, "stateJson")
        val _result: PreparationEntity?
        if (_stmt.step()) {
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpStateJson: String
          _tmpStateJson = _stmt.getText(_columnIndexOfStateJson)
          _result = PreparationEntity(profileId = _tmpProfileId, stateJson = _tmpStateJson)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed whether mapping succeeds or throws, so a failed read does not
        // leave the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every profile's preparation row, or an empty list when the table is empty. There is no
   * ORDER BY, so the row order is whatever SQLite returns.
   */
  public override suspend fun allPreparations(): List<PreparationEntity> {
    val _sql: String = "SELECT * FROM preparation"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfStateJson: Int = getColumnIndexOrThrow(_stmt, "stateJson")
        val _result: MutableList<PreparationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PreparationEntity
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpStateJson: String
          _tmpStateJson = _stmt.getText(_columnIndexOfStateJson)
          _item = PreparationEntity(profileId = _tmpProfileId, stateJson = _tmpStateJson)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun profiles(): List<ProfileEntity> {
    // Oldest profiles come first. Profiles with the same createdAt are ordered by id, which makes
    // the order repeatable.
    val _sql: String = "SELECT * FROM profiles ORDER BY createdAt, id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAlias: Int = getColumnIndexOrThrow(_stmt, "alias")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<ProfileEntity> = mutableListOf()
        // The loop ends when step() returns false. An empty table yields an empty list, not null.
        while (_stmt.step()) {
          val _item: ProfileEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAlias: String
          _tmpAlias = _stmt.getText(_columnIndexOfAlias)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ProfileEntity(id = _tmpId, alias = _tmpAlias, createdAt = _tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the settings row, or null before any settings have been saved.
   */
  public override suspend fun settings(): SettingsEntity? {
    // The id is fixed in the SQL, so the query has no parameters to bind.
    val _sql: String = "SELECT * FROM settings WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPreferencesJson: Int = getColumnIndexOrThrow(_stmt, "preferencesJson")
        val _result: SettingsEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The column is read as Long and narrowed with toInt. A value outside the Int range
          // wraps, for example 4294967297 becomes 1.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpPreferencesJson: String
          _tmpPreferencesJson = _stmt.getText(_columnIndexOfPreferencesJson)
          _result = SettingsEntity(id = _tmpId, preferencesJson = _tmpPreferencesJson)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one profile's learning rows sorted by exerciseId. That is text order, so "ex10" sorts
   * before "ex2".
   */
  public override suspend fun learningProgress(profileId: String): List<LearningProgressEntity> {
    val _sql: String = "SELECT * FROM learning_progress WHERE profileId = ? ORDER BY exerciseId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _columnIndexOfExerciseId: Int = getColumnIndexOrThrow(_stmt, "exerciseId")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfIndependent: Int = getColumnIndexOrThrow(_stmt, "independent")
        val _columnIndexOfAssisted: Int = getColumnIndexOrThrow(_stmt, "assisted")
        val _columnIndexOfLastPracticed: Int = getColumnIndexOrThrow(_stmt, "lastPracticed")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _result: MutableList<LearningProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LearningProgressEntity
          val _tmpExerciseId: String
          _tmpExerciseId = _stmt.getText(_columnIndexOfExerciseId)
          val _tmpAttempts: Int
          // Counters are narrowed from Long to Int. Values past Int.MAX_VALUE would wrap.
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpIndependent: Int
          _tmpIndependent = _stmt.getLong(_columnIndexOfIndependent).toInt()
          val _tmpAssisted: Int
          _tmpAssisted = _stmt.getLong(_columnIndexOfAssisted).toInt()
          val _tmpLastPracticed: Long
          _tmpLastPracticed = _stmt.getLong(_columnIndexOfLastPracticed)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          _item = LearningProgressEntity(exerciseId = _tmpExerciseId, attempts = _tmpAttempts, independent = _tmpIndependent, assisted = _tmpAssisted, lastPracticed = _tmpLastPracticed, profileId = _tmpProfileId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every profile's learning rows, grouped by profileId and then sorted by exerciseId within each
   * profile.
   */
  public override suspend fun allLearningProgress(): List<LearningProgressEntity> {
    val _sql: String = "SELECT * FROM learning_progress ORDER BY profileId, exerciseId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfExerciseId: Int = getColumnIndexOrThrow(_stmt, "exerciseId")
        val _columnIndexOfAttempts: Int = getColumnIndexOrThrow(_stmt, "attempts")
        val _columnIndexOfIndependent: Int = getColumnIndexOrThrow(_stmt, "independent")
        val _columnIndexOfAssisted: Int = getColumnIndexOrThrow(_stmt, "assisted")
        val _columnIndexOfLastPracticed: Int = getColumnIndexOrThrow(_stmt, "lastPracticed")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _result: MutableList<LearningProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LearningProgressEntity
          val _tmpExerciseId: String
          _tmpExerciseId = _stmt.getText(_columnIndexOfExerciseId)
          val _tmpAttempts: Int
          _tmpAttempts = _stmt.getLong(_columnIndexOfAttempts).toInt()
          val _tmpIndependent: Int
          _tmpIndependent = _stmt.getLong(_columnIndexOfIndependent).toInt()
          val _tmpAssisted: Int
          _tmpAssisted = _stmt.getLong(_columnIndexOfAssisted).toInt()
          val _tmpLastPracticed: Long
          _tmpLastPracticed = _stmt.getLong(_columnIndexOfLastPracticed)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          _item = LearningProgressEntity(exerciseId = _tmpExerciseId, attempts = _tmpAttempts, independent = _tmpIndependent, assisted = _tmpAssisted, lastPracticed = _tmpLastPracticed, profileId = _tmpProfileId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One profile's sessions, newest startedAt first. Sessions with equal startedAt have no defined
   * order between them.
   */
  public override suspend fun sessions(profileId: String): List<SessionEntity> {
    val _sql: String = "SELECT * FROM sessions WHERE profileId = ? ORDER BY startedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfBankVersion: Int = getColumnIndexOrThrow(_stmt, "bankVersion")
        val _columnIndexOfSpecial6520: Int = getColumnIndexOrThrow(_stmt, "special6520")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfQuestionsJson: Int = getColumnIndexOrThrow(_stmt, "questionsJson")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "currentIndex")
        val _columnIndexOfTried: Int = getColumnIndexOrThrow(_stmt, "tried")
        val _columnIndexOfRevealed: Int = getColumnIndexOrThrow(_stmt, "revealed")
        val _columnIndexOfAssisted: Int = getColumnIndexOrThrow(_stmt, "assisted")
        val _columnIndexOfOutcome: Int = getColumnIndexOrThrow(_stmt, "outcome")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfRuleMaximum: Int = getColumnIndexOrThrow(_stmt, "ruleMaximum")
        val _columnIndexOfRuleRequired: Int = getColumnIndexOrThrow(_stmt, "ruleRequired")
        val _columnIndexOfRuleRevision: Int = getColumnIndexOrThrow(_stmt, "ruleRevision")
        val _columnIndexOfRuleSourceUrl: Int = getColumnIndexOrThrow(_stmt, "ruleSourceUrl")
        val _result: MutableList<SessionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SessionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpBankVersion: String
          _tmpBankVersion = _stmt.getText(_columnIndexOfBankVersion)
          val _tmpSpecial6520: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSpecial6520).toInt()
          // Any nonzero stored value counts as true, so 2 would also read as true.
          _tmpSpecial6520 = _tmp != 0
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpQuestionsJson: String
          _tmpQuestionsJson = _stmt.getText(_columnIndexOfQuestionsJson)
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpTried: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTried).toInt()
          _tmpTried = _tmp_1 != 0
          val _tmpRevealed: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfRevealed).toInt()
          _tmpRevealed = _tmp_2 != 0
          val _tmpAssisted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAssisted).toInt()
          _tmpAssisted = _tmp_3 != 0
          val _tmpOutcome: String
          _tmpOutcome = _stmt.getText(_columnIndexOfOutcome)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpRuleMaximum: Int
          _tmpRuleMaximum = _stmt.getLong(_columnIndexOfRuleMaximum).toInt()
          val _tmpRuleRequired: Int
          _tmpRuleRequired = _stmt.getLong(_columnIndexOfRuleRequired).toInt()
          val _tmpRuleRevision: String
          _tmpRuleRevision = _stmt.getText(_columnIndexOfRuleRevision)
          val _tmpRuleSourceUrl: String
          _tmpRuleSourceUrl = _stmt.getText(_columnIndexOfRuleSourceUrl)
          // The entity is built with named arguments, so the order of the reads above does not
          // have to match the constructor's parameter order.
          _item = SessionEntity(id = _tmpId, profileId = _tmpProfileId, bankVersion = _tmpBankVersion, special6520 = _tmpSpecial6520, mode = _tmpMode, questionsJson = _tmpQuestionsJson, currentIndex = _tmpCurrentIndex, tried = _tmpTried, revealed = _tmpRevealed, assisted = _tmpAssisted, outcome = _tmpOutcome, startedAt = _tmpStartedAt, completedAt = _tmpCompletedAt, ruleMaximum = _tmpRuleMaximum, ruleRequired = _tmpRuleRequired, ruleRevision = _tmpRuleRevision, ruleSourceUrl = _tmpRuleSourceUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sessions of all profiles together, newest first.
   */
  public override suspend fun allSessions(): List<SessionEntity> {
    val _sql: String = "SELECT * FROM sessions ORDER BY startedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfBankVersion: Int = getColumnIndexOrThrow(_stmt, "bankVersion")
        val _columnIndexOfSpecial6520: Int = getColumnIndexOrThrow(_stmt, "special6520")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfQuestionsJson: Int = getColumnIndexOrThrow(_stmt, "questionsJson")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "currentIndex")
        val _columnIndexOfTried: Int = getColumnIndexOrThrow(_stmt, "tried")
        val _columnIndexOfRevealed: Int = getColumnIndexOrThrow(_stmt, "revealed")
        val _columnIndexOfAssisted: Int = getColumnIndexOrThrow(_stmt, "assisted")
        val _columnIndexOfOutcome: Int = getColumnIndexOrThrow(_stmt, "outcome")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfRuleMaximum: Int = getColumnIndexOrThrow(_stmt, "ruleMaximum")
        val _columnIndexOfRuleRequired: Int = getColumnIndexOrThrow(_stmt, "ruleRequired")
        val _columnIndexOfRuleRevision: Int = getColumnIndexOrThrow(_stmt, "ruleRevision")
        val _columnIndexOfRuleSourceUrl: Int = getColumnIndexOrThrow(_stmt, "ruleSourceUrl")
        val _result: MutableList<SessionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SessionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpBankVersion: String
          _tmpBankVersion = _stmt.getText(_columnIndexOfBankVersion)
          val _tmpSpecial6520: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSpecial6520).toInt()
          _tmpSpecial6520 = _tmp != 0
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpQuestionsJson: String
          _tmpQuestionsJson = _stmt.getText(_columnIndexOfQuestionsJson)
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpTried: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfTried).toInt()
          _tmpTried = _tmp_1 != 0
          val _tmpRevealed: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfRevealed).toInt()
          _tmpRevealed = _tmp_2 != 0
          val _tmpAssisted: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAssisted).toInt()
          _tmpAssisted = _tmp_3 != 0
          val _tmpOutcome: String
          _tmpOutcome = _stmt.getText(_columnIndexOfOutcome)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpRuleMaximum: Int
          _tmpRuleMaximum = _stmt.getLong(_columnIndexOfRuleMaximum).toInt()
          val _tmpRuleRequired: Int
          _tmpRuleRequired = _stmt.getLong(_columnIndexOfRuleRequired).toInt()
          val _tmpRuleRevision: String
          _tmpRuleRevision = _stmt.getText(_columnIndexOfRuleRevision)
          val _tmpRuleSourceUrl: String
          _tmpRuleSourceUrl = _stmt.getText(_columnIndexOfRuleSourceUrl)
          _item = SessionEntity(id = _tmpId, profileId = _tmpProfileId, bankVersion = _tmpBankVersion, special6520 = _tmpSpecial6520, mode = _tmpMode, questionsJson = _tmpQuestionsJson, currentIndex = _tmpCurrentIndex, tried = _tmpTried, revealed = _tmpRevealed, assisted = _tmpAssisted, outcome = _tmpOutcome, startedAt = _tmpStartedAt, completedAt = _tmpCompletedAt, ruleMaximum = _tmpRuleMaximum, ruleRequired = _tmpRuleRequired, ruleRevision = _tmpRuleRevision, ruleSourceUrl = _tmpRuleSourceUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns attempts whose session belongs to profileId. An attempt whose session row no longer
   * exists has no match in the join and is left out.
   */
  public override suspend fun attempts(profileId: String): List<AttemptEntity> {
    // The sort uses position alone, so positions from different sessions interleave. Two sessions
    // with positions 0 and 1 each come back as 0, 0, 1, 1, with no defined order within equal
    // positions.
    val _sql: String = "SELECT attempts.* FROM attempts INNER JOIN sessions ON attempts.sessionId = sessions.id WHERE sessions.profileId = ? ORDER BY position ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfQuestionId: Int = getColumnIndexOrThrow(_stmt, "questionId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfAssisted: Int = getColumnIndexOrThrow(_stmt, "assisted")
        val _columnIndexOfDynamicUnverified: Int = getColumnIndexOrThrow(_stmt, "dynamicUnverified")
        val _columnIndexOfContentRevision: Int = getColumnIndexOrThrow(_stmt, "contentRevision")
        val _columnIndexOfRecordedAt: Int = getColumnIndexOrThrow(_stmt, "recordedAt")
        val _columnIndexOfEvaluationSource: Int = getColumnIndexOrThrow(_stmt, "evaluationSource")
        val _columnIndexOfAnsweredCount: Int = getColumnIndexOrThrow(_stmt, "answeredCount")
        val _result: MutableList<AttemptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttemptEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpQuestionId: String
          _tmpQuestionId = _stmt.getText(_columnIndexOfQuestionId)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpAssisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAssisted).toInt()
          _tmpAssisted = _tmp != 0
          val _tmpDynamicUnverified: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDynamicUnverified).toInt()
          _tmpDynamicUnverified = _tmp_1 != 0
          val _tmpContentRevision: String
          _tmpContentRevision = _stmt.getText(_columnIndexOfContentRevision)
          val _tmpRecordedAt: Long
          _tmpRecordedAt = _stmt.getLong(_columnIndexOfRecordedAt)
          val _tmpEvaluationSource: String
          _tmpEvaluationSource = _stmt.getText(_columnIndexOfEvaluationSource)
          val _tmpAnsweredCount: Int
          _tmpAnsweredCount = _stmt.getLong(_columnIndexOfAnsweredCount).toInt()
          _item = AttemptEntity(id = _tmpId, sessionId = _tmpSessionId, questionId = _tmpQuestionId, position = _tmpPosition, grade = _tmpGrade, assisted = _tmpAssisted, dynamicUnverified = _tmpDynamicUnverified, contentRevision = _tmpContentRevision, recordedAt = _tmpRecordedAt, evaluationSource = _tmpEvaluationSource, answeredCount = _tmpAnsweredCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every stored attempt, including ones whose session has been deleted, sorted by
   * position across all sessions.
   */
  public override suspend fun allAttempts(): List<AttemptEntity> {
    val _sql: String = "SELECT * FROM attempts ORDER BY position ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfQuestionId: Int = getColumnIndexOrThrow(_stmt, "questionId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfGrade: Int = getColumnIndexOrThrow(_stmt, "grade")
        val _columnIndexOfAssisted: Int = getColumnIndexOrThrow(_stmt, "assisted")
        val _columnIndexOfDynamicUnverified: Int = getColumnIndexOrThrow(_stmt, "dynamicUnverified")
        val _columnIndexOfContentRevision: Int = getColumnIndexOrThrow(_stmt, "contentRevision")
        val _columnIndexOfRecordedAt: Int = getColumnIndexOrThrow(_stmt, "recordedAt")
        val _columnIndexOfEvaluationSource: Int = getColumnIndexOrThrow(_stmt, "evaluationSource")
        val _columnIndexOfAnsweredCount: Int = getColumnIndexOrThrow(_stmt, "answeredCount")
        val _result: MutableList<AttemptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AttemptEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpQuestionId: String
          _tmpQuestionId = _stmt.getText(_columnIndexOfQuestionId)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpGrade: String
          _tmpGrade = _stmt.getText(_columnIndexOfGrade)
          val _tmpAssisted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAssisted).toInt()
          _tmpAssisted = _tmp != 0
          val _tmpDynamicUnverified: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDynamicUnverified).toInt()
          _tmpDynamicUnverified = _tmp_1 != 0
          val _tmpContentRevision: String
          _tmpContentRevision = _stmt.getText(_columnIndexOfContentRevision)
          val _tmpRecordedAt: Long
          _tmpRecordedAt = _stmt.getLong(_columnIndexOfRecordedAt)
          val _tmpEvaluationSource: String
          _tmpEvaluationSource = _stmt.getText(_columnIndexOfEvaluationSource)
          val _tmpAnsweredCount: Int
          _tmpAnsweredCount = _stmt.getLong(_columnIndexOfAnsweredCount).toInt()
          _item = AttemptEntity(id = _tmpId, sessionId = _tmpSessionId, questionId = _tmpQuestionId, position = _tmpPosition, grade = _tmpGrade, assisted = _tmpAssisted, dynamicUnverified = _tmpDynamicUnverified, contentRevision = _tmpContentRevision, recordedAt = _tmpRecordedAt, evaluationSource = _tmpEvaluationSource, answeredCount = _tmpAnsweredCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One profile's per-question progress rows. There is no ORDER BY, so callers should not rely on
   * the order.
   */
  public override suspend fun progress(profileId: String): List<ProgressEntity> {
    val _sql: String = "SELECT * FROM question_progress WHERE profileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, profileId)
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfQuestionId: Int = getColumnIndexOrThrow(_stmt, "questionId")
        val _columnIndexOfSeen: Int = getColumnIndexOrThrow(_stmt, "seen")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
        val _columnIndexOfTotalAttempts: Int = getColumnIndexOrThrow(_stmt, "totalAttempts")
        val _columnIndexOfIndependentCorrect: Int = getColumnIndexOrThrow(_stmt, "independentCorrect")
        val _columnIndexOfRecoverySessions: Int = getColumnIndexOrThrow(_stmt, "recoverySessions")
        val _columnIndexOfLastRecoverySessionId: Int = getColumnIndexOrThrow(_stmt, "lastRecoverySessionId")
        val _columnIndexOfDueAt: Int = getColumnIndexOrThrow(_stmt, "dueAt")
        val _columnIndexOfLastGrade: Int = getColumnIndexOrThrow(_stmt, "lastGrade")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastContentRevision: Int = getColumnIndexOrThrow(_stmt, "lastContentRevision")
        val _result: MutableList<ProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProgressEntity
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpQuestionId: String
          _tmpQuestionId = _stmt.getText(_columnIndexOfQuestionId)
          val _tmpSeen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSeen).toInt()
          _tmpSeen = _tmp != 0
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpTotalAttempts: Int
          _tmpTotalAttempts = _stmt.getLong(_columnIndexOfTotalAttempts).toInt()
          val _tmpIndependentCorrect: Int
          _tmpIndependentCorrect = _stmt.getLong(_columnIndexOfIndependentCorrect).toInt()
          val _tmpRecoverySessions: Int
          _tmpRecoverySessions = _stmt.getLong(_columnIndexOfRecoverySessions).toInt()
          val _tmpLastRecoverySessionId: String?
          if (_stmt.isNull(_columnIndexOfLastRecoverySessionId)) {
            _tmpLastRecoverySessionId = null
          } else {
            _tmpLastRecoverySessionId = _stmt.getText(_columnIndexOfLastRecoverySessionId)
          }
          val _tmpDueAt: Long?
          if (_stmt.isNull(_columnIndexOfDueAt)) {
            _tmpDueAt = null
          } else {
            _tmpDueAt = _stmt.getLong(_columnIndexOfDueAt)
          }
          val _tmpLastGrade: String?
          if (_stmt.isNull(_columnIndexOfLastGrade)) {
            _tmpLastGrade = null
          } else {
            _tmpLastGrade = _stmt.getText(_columnIndexOfLastGrade)
          }
          val _tmpLastAttemptAt: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          }
          val _tmpLastContentRevision: String?
          if (_stmt.isNull(_columnIndexOfLastContentRevision)) {
            _tmpLastContentRevision = null
          } else {
            _tmpLastContentRevision = _stmt.getText(_columnIndexOfLastContentRevision)
          }
          // Nullable fields pass through as null, so the entity matches what saveProgress bound.
          _item = ProgressEntity(profileId = _tmpProfileId, questionId = _tmpQuestionId, seen = _tmpSeen, favorite = _tmpFavorite, totalAttempts = _tmpTotalAttempts, independentCorrect = _tmpIndependentCorrect, recoverySessions = _tmpRecoverySessions, lastRecoverySessionId = _tmpLastRecoverySessionId, dueAt = _tmpDueAt, lastGrade = _tmpLastGrade, lastAttemptAt = _tmpLastAttemptAt, lastContentRevision = _tmpLastContentRevision)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Progress rows of every profile, in no defined order.
   */
  public override suspend fun allProgress(): List<ProgressEntity> {
    val _sql: String = "SELECT * FROM question_progress"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(_stmt, "profileId")
        val _columnIndexOfQuestionId: Int = getColumnIndexOrThrow(_stmt, "questionId")
        val _columnIndexOfSeen: Int = getColumnIndexOrThrow(_stmt, "seen")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
        val _columnIndexOfTotalAttempts: Int = getColumnIndexOrThrow(_stmt, "totalAttempts")
        val _columnIndexOfIndependentCorrect: Int = getColumnIndexOrThrow(_stmt, "independentCorrect")
        val _columnIndexOfRecoverySessions: Int = getColumnIndexOrThrow(_stmt, "recoverySessions")
        val _columnIndexOfLastRecoverySessionId: Int = getColumnIndexOrThrow(_stmt, "lastRecoverySessionId")
        val _columnIndexOfDueAt: Int = getColumnIndexOrThrow(_stmt, "dueAt")
        val _columnIndexOfLastGrade: Int = getColumnIndexOrThrow(_stmt, "lastGrade")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfLastContentRevision: Int = getColumnIndexOrThrow(_stmt, "lastContentRevision")
        val _result: MutableList<ProgressEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProgressEntity
          val _tmpProfileId: String
          _tmpProfileId = _stmt.getText(_columnIndexOfProfileId)
          val _tmpQuestionId: String
          _tmpQuestionId = _stmt.getText(_columnIndexOfQuestionId)
          val _tmpSeen: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfSeen).toInt()
          _tmpSeen = _tmp != 0
          val _tmpFavorite: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfFavorite).toInt()
          _tmpFavorite = _tmp_1 != 0
          val _tmpTotalAttempts: Int
          _tmpTotalAttempts = _stmt.getLong(_columnIndexOfTotalAttempts).toInt()
          val _tmpIndependentCorrect: Int
          _tmpIndependentCorrect = _stmt.getLong(_columnIndexOfIndependentCorrect).toInt()
          val _tmpRecoverySessions: Int
          _tmpRecoverySessions = _stmt.getLong(_columnIndexOfRecoverySessions).toInt()
          val _tmpLastRecoverySessionId: String?
          if (_stmt.isNull(_columnIndexOfLastRecoverySessionId)) {
            _tmpLastRecoverySessionId = null
          } else {
            _tmpLastRecoverySessionId = _stmt.getText(_columnIndexOfLastRecoverySessionId)
          }
          val _tmpDueAt: Long?
          if (_stmt.isNull(_columnIndexOfDueAt)) {
            _tmpDueAt = null
          } else {
            _tmpDueAt = _stmt.getLong(_columnIndexOfDueAt)
          }
          val _tmpLastGrade: String?
          if (_stmt.isNull(_columnIndexOfLastGrade)) {
            _tmpLastGrade = null
          } else {
            _tmpLastGrade = _stmt.getText(_columnIndexOfLastGrade)
          }
          val _tmpLastAttemptAt: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          }
          val _tmpLastContentRevision: String?
          if (_stmt.isNull(_columnIndexOfLastContentRevision)) {
            _tmpLastContentRevision = null
          } else {
            _tmpLastContentRevision = _stmt.getText(_columnIndexOfLastContentRevision)
          }
          _item = ProgressEntity(profileId = _tmpProfileId, questionId = _tmpQuestionId, seen = _tmpSeen, favorite = _tmpFavorite, totalAttempts = _tmpTotalAttempts, independentCorrect = _tmpIndependentCorrect, recoverySessions = _tmpRecoverySessions, lastRecoverySessionId = _tmpLastRecoverySessionId, dueAt = _tmpDueAt, lastGrade = _tmpLastGrade, lastAttemptAt = _tmpLastAttemptAt, lastContentRevision = _tmpLastContentRevision)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the preparation table for all profiles. Each clear method runs in its own transaction,
   * so calling several of them in a row is not atomic as a whole.
   */
  public override suspend fun clearPreparation(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM preparation"
    // use closes the statement after step() runs the DELETE, even if step() throws.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Removes learning progress for every profile.
   */
  public override suspend fun clearLearningProgress(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM learning_progress"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Finds the profile's attempts through the sessions table. It must run before
   * deleteProfileSessions, because once those sessions are gone this subquery matches nothing and
   * the attempts stay behind.
   */
  public override suspend fun deleteProfileAttempts(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM attempts WHERE sessionId IN (SELECT id FROM sessions WHERE profileId = ?)"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Binds the profile id into the subquery's single parameter.
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    }
  }

  /**
   * Deletes only session rows. Their attempts are removed only if deleteProfileAttempts has
   * already run.
   */
  public override suspend fun deleteProfileSessions(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sessions WHERE profileId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    }
  }

  /**
   * Removes all question_progress rows of one profile.
   */
  public override suspend fun deleteProfileProgress(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM question_progress WHERE profileId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    }
  }

  /**
   * Removes all learning_progress rows of one profile.
   */
  public override suspend fun deleteProfileLearning(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM learning_progress WHERE profileId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    }
  }

  /**
   * Removes the profile's preparation row, if any. A missing row is not an error.
   */
  public override suspend fun deleteProfilePreparation(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM preparation WHERE profileId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    }
  }

  /**
   * This statement touches only the profiles table. The profile's sessions, attempts, progress,
   * learning and preparation rows are removed by the separate delete calls above.
   */
  public override suspend fun deleteProfile(profileId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM profiles WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, profileId)
      _stmt.step()
    }
  }

  /**
   * Deletes attempts of all profiles at once. No session lookup is involved, so the call order
   * does not matter here.
   */
  public override suspend fun clearAttempts(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM attempts"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Deletes every session. Attempts stay unless clearAttempts is also called.
   */
  public override suspend fun clearSessions(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sessions"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Removes per-question progress for all profiles.
   */
  public override suspend fun clearProgress(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM question_progress"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Removes all profile rows. The tables keyed by profileId are emptied by their own clear calls.
   */
  public override suspend fun clearProfiles(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM profiles"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Lists no type converter classes, because every column maps directly to a String, Int, Long
     * or Boolean field.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
