/*
 * Implements StudyDatabase for Room by creating and dropping the seven tables, checking on open
 * that each table's columns, keys and indices match the entities, and wiring up the change
 * tracker, table clearing and the single StudyDao instance. Room drives the delegate from
 * createOpenDelegate: it creates all tables for a new file, surrounds migrations with onPreMigrate
 * and onPostMigrate, and uses onValidateSchema to compare the file against the expected shapes.
 * Every table list here (create, drop, validate, track, clear) names the same seven tables. The
 * SQL in createAllTables and in StudyDatabase's migrations must produce exactly the shapes
 * described in onValidateSchema.
 */
package com.lantelin.study.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class StudyDatabase_Impl : StudyDatabase() {
  /**
   * Built on the first dao() call and then reused; Kotlin's default lazy is synchronized, so
   * concurrent first calls still get one StudyDao_Impl.
   */
  private val _studyDao: Lazy<StudyDao> = lazy {
    StudyDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "d30867bd76bab0465011f88bcdb72bc8", "bb03a9910cd2c79940bf11cced6124de") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Runs for a file with no schema yet; IF NOT EXISTS keeps each statement harmless if a
        // table is already present. Columns declared NOT NULL here are the ones with notNull =
        // true in onValidateSchema; completedAt is the only nullable sessions column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `profiles` (`id` TEXT NOT NULL, `alias` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`id` TEXT NOT NULL, `profileId` TEXT NOT NULL, `bankVersion` TEXT NOT NULL, `special6520` INTEGER NOT NULL, `mode` TEXT NOT NULL, `questionsJson` TEXT NOT NULL, `currentIndex` INTEGER NOT NULL, `tried` INTEGER NOT NULL, `revealed` INTEGER NOT NULL, `assisted` INTEGER NOT NULL, `outcome` TEXT NOT NULL, `startedAt` INTEGER NOT NULL, `completedAt` INTEGER, `ruleMaximum` INTEGER NOT NULL, `ruleRequired` INTEGER NOT NULL, `ruleRevision` TEXT NOT NULL, `ruleSourceUrl` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Serves lookups of one profile's sessions for a bank ordered by start time;
        // onValidateSchema expects this exact name, column order and ascending ordering.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_profileId_bankVersion_startedAt` ON `sessions` (`profileId`, `bankVersion`, `startedAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attempts` (`id` TEXT NOT NULL, `sessionId` TEXT NOT NULL, `questionId` TEXT NOT NULL, `position` INTEGER NOT NULL, `grade` TEXT NOT NULL, `assisted` INTEGER NOT NULL, `dynamicUnverified` INTEGER NOT NULL, `contentRevision` TEXT NOT NULL, `recordedAt` INTEGER NOT NULL, `evaluationSource` TEXT NOT NULL, `answeredCount` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Unique: within one session no two attempts may share a position, so a second row with
        // the same sessionId and position 3 violates the constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_attempts_sessionId_position` ON `attempts` (`sessionId`, `position`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_attempts_questionId` ON `attempts` (`questionId`)")
        // Composite key (profileId, questionId) allows one progress row per question per profile.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `question_progress` (`profileId` TEXT NOT NULL, `questionId` TEXT NOT NULL, `seen` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `totalAttempts` INTEGER NOT NULL, `independentCorrect` INTEGER NOT NULL, `recoverySessions` INTEGER NOT NULL, `lastRecoverySessionId` TEXT, `dueAt` INTEGER, `lastGrade` TEXT, `lastAttemptAt` INTEGER, `lastContentRevision` TEXT, PRIMARY KEY(`profileId`, `questionId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `preferencesJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // profileId is the last column but first in the key, the same shape MIGRATION_3_4 builds,
        // so new and upgraded files end up identical.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `learning_progress` (`exerciseId` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `independent` INTEGER NOT NULL, `assisted` INTEGER NOT NULL, `lastPracticed` INTEGER NOT NULL, `profileId` TEXT NOT NULL, PRIMARY KEY(`profileId`, `exerciseId`))")
        // One preparation row per profile, holding its state as JSON text.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `preparation` (`profileId` TEXT NOT NULL, `stateJson` TEXT NOT NULL, PRIMARY KEY(`profileId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row at the fixed id, overwriting an earlier hash
        // instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd30867bd76bab0465011f88bcdb72bc8')")
      }

      // Drops every entity table but leaves room_master_table; IF EXISTS lets it run on a partly
      // created file.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `profiles`")
        connection.execSQL("DROP TABLE IF EXISTS `sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `attempts`")
        connection.execSQL("DROP TABLE IF EXISTS `question_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `settings`")
        connection.execSQL("DROP TABLE IF EXISTS `learning_progress`")
        connection.execSQL("DROP TABLE IF EXISTS `preparation`")
      }

      // No extra work after the tables are created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts the invalidation tracker on each opened connection, so observers of the seven
        // tables named in createInvalidationTracker receive change notices.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Removes FTS sync triggers through the library helper before migrations; the tracker's
        // shadow-table map is empty, so no FTS table is declared here.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // For each table in turn, builds the expected TableInfo (columns, foreign keys, indices),
      // reads the actual one from the connection and compares them. The first mismatch returns
      // invalid with a message naming the table, its entity class, and the expected and found
      // descriptions, so later tables go unchecked. Only when all seven match does it return valid
      // with no message.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, declared type, notNull, primary-key position (0 means not in
        // the key, 1 and up give the place in the key), default value and origin.
        _columnsProfiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("alias", TableInfo.Column("alias", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProfiles.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Empty sets declare that the entity defines no foreign keys or indices for this table.
        val _foreignKeysProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProfiles: TableInfo = TableInfo("profiles", _columnsProfiles, _foreignKeysProfiles,
            _indicesProfiles)
        val _existingProfiles: TableInfo = read(connection, "profiles")
        // On mismatch, trimMargin strips the leading bars so the message shows the table and
        // entity, then "Expected:" and "Found:" each on their own line before the two
        // descriptions.
        if (!_infoProfiles.equals(_existingProfiles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |profiles(com.lantelin.study.data.ProfileEntity).
              | Expected:
              |""".trimMargin() + _infoProfiles + """
              |
              | Found:
              |""".trimMargin() + _existingProfiles)
        }
        val _columnsSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSessions.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("profileId", TableInfo.Column("profileId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("bankVersion", TableInfo.Column("bankVersion", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("special6520", TableInfo.Column("special6520", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("mode", TableInfo.Column("mode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("questionsJson", TableInfo.Column("questionsJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("currentIndex", TableInfo.Column("currentIndex", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("tried", TableInfo.Column("tried", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("revealed", TableInfo.Column("revealed", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("assisted", TableInfo.Column("assisted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("outcome", TableInfo.Column("outcome", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull = false matches the missing NOT NULL on completedAt in createAllTables; changing
        // only one of the two makes validation fail.
        _columnsSessions.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("ruleMaximum", TableInfo.Column("ruleMaximum", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("ruleRequired", TableInfo.Column("ruleRequired", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("ruleRevision", TableInfo.Column("ruleRevision", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("ruleSourceUrl", TableInfo.Column("ruleSourceUrl", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        // Expected as non-unique over profileId, bankVersion, startedAt in that order, each
        // ascending, exactly as the CREATE INDEX in createAllTables.
        _indicesSessions.add(TableInfo.Index("index_sessions_profileId_bankVersion_startedAt",
            false, listOf("profileId", "bankVersion", "startedAt"), listOf("ASC", "ASC", "ASC")))
        val _infoSessions: TableInfo = TableInfo("sessions", _columnsSessions, _foreignKeysSessions,
            _indicesSessions)
        val _existingSessions: TableInfo = read(connection, "sessions")
        if (!_infoSessions.equals(_existingSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sessions(com.lantelin.study.data.SessionEntity).
              | Expected:
              |""".trimMargin() + _infoSessions + """
              |
              | Found:
              |""".trimMargin() + _existingSessions)
        }
        val _columnsAttempts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAttempts.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("sessionId", TableInfo.Column("sessionId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("questionId", TableInfo.Column("questionId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("position", TableInfo.Column("position", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("grade", TableInfo.Column("grade", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("assisted", TableInfo.Column("assisted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("dynamicUnverified", TableInfo.Column("dynamicUnverified", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("contentRevision", TableInfo.Column("contentRevision", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("recordedAt", TableInfo.Column("recordedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("evaluationSource", TableInfo.Column("evaluationSource", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttempts.put("answeredCount", TableInfo.Column("answeredCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttempts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAttempts: MutableSet<TableInfo.Index> = mutableSetOf()
        // true marks the index unique, matching CREATE UNIQUE INDEX on (sessionId, position).
        _indicesAttempts.add(TableInfo.Index("index_attempts_sessionId_position", true,
            listOf("sessionId", "position"), listOf("ASC", "ASC")))
        // Non-unique single-column index on questionId, ascending.
        _indicesAttempts.add(TableInfo.Index("index_attempts_questionId", false,
            listOf("questionId"), listOf("ASC")))
        val _infoAttempts: TableInfo = TableInfo("attempts", _columnsAttempts, _foreignKeysAttempts,
            _indicesAttempts)
        val _existingAttempts: TableInfo = read(connection, "attempts")
        if (!_infoAttempts.equals(_existingAttempts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |attempts(com.lantelin.study.data.AttemptEntity).
              | Expected:
              |""".trimMargin() + _infoAttempts + """
              |
              | Found:
              |""".trimMargin() + _existingAttempts)
        }
        val _columnsQuestionProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Positions 1 and 2 give the key order (profileId, questionId), as in PRIMARY
        // KEY(profileId, questionId).
        _columnsQuestionProgress.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("questionId", TableInfo.Column("questionId", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("seen", TableInfo.Column("seen", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("favorite", TableInfo.Column("favorite", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("totalAttempts", TableInfo.Column("totalAttempts", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("independentCorrect",
            TableInfo.Column("independentCorrect", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("recoverySessions", TableInfo.Column("recoverySessions",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The five nullable columns here are lastRecoverySessionId, dueAt, lastGrade,
        // lastAttemptAt and lastContentRevision, matching the columns without NOT NULL in
        // createAllTables.
        _columnsQuestionProgress.put("lastRecoverySessionId",
            TableInfo.Column("lastRecoverySessionId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("dueAt", TableInfo.Column("dueAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("lastGrade", TableInfo.Column("lastGrade", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("lastAttemptAt", TableInfo.Column("lastAttemptAt", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQuestionProgress.put("lastContentRevision",
            TableInfo.Column("lastContentRevision", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQuestionProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQuestionProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQuestionProgress: TableInfo = TableInfo("question_progress",
            _columnsQuestionProgress, _foreignKeysQuestionProgress, _indicesQuestionProgress)
        val _existingQuestionProgress: TableInfo = read(connection, "question_progress")
        if (!_infoQuestionProgress.equals(_existingQuestionProgress)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |question_progress(com.lantelin.study.data.ProgressEntity).
              | Expected:
              |""".trimMargin() + _infoQuestionProgress + """
              |
              | Found:
              |""".trimMargin() + _existingQuestionProgress)
        }
        val _columnsSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Same shape as the table MIGRATION_1_2 creates, so files upgraded from version 1 pass
        // this check.
        _columnsSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSettings.put("preferencesJson", TableInfo.Column("preferencesJson", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSettings: TableInfo = TableInfo("settings", _columnsSettings, _foreignKeysSettings,
            _indicesSettings)
        val _existingSettings: TableInfo = read(connection, "settings")
        if (!_infoSettings.equals(_existingSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |settings(com.lantelin.study.data.SettingsEntity).
              | Expected:
              |""".trimMargin() + _infoSettings + """
              |
              | Found:
              |""".trimMargin() + _existingSettings)
        }
        val _columnsLearningProgress: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // exerciseId has key position 2 and profileId position 1, so the expected key is
        // (profileId, exerciseId) although profileId is declared last; MIGRATION_3_4 rebuilds the
        // table in exactly that form.
        _columnsLearningProgress.put("exerciseId", TableInfo.Column("exerciseId", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLearningProgress.put("attempts", TableInfo.Column("attempts", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLearningProgress.put("independent", TableInfo.Column("independent", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLearningProgress.put("assisted", TableInfo.Column("assisted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLearningProgress.put("lastPracticed", TableInfo.Column("lastPracticed", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLearningProgress.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLearningProgress: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLearningProgress: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLearningProgress: TableInfo = TableInfo("learning_progress",
            _columnsLearningProgress, _foreignKeysLearningProgress, _indicesLearningProgress)
        val _existingLearningProgress: TableInfo = read(connection, "learning_progress")
        if (!_infoLearningProgress.equals(_existingLearningProgress)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |learning_progress(com.lantelin.study.data.LearningProgressEntity).
              | Expected:
              |""".trimMargin() + _infoLearningProgress + """
              |
              | Found:
              |""".trimMargin() + _existingLearningProgress)
        }
        // Only profileId forms the key; a file still holding the version 3 preparation table, with
        // an integer id column, would fail here.
        val _columnsPreparation: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPreparation.put("profileId", TableInfo.Column("profileId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPreparation.put("stateJson", TableInfo.Column("stateJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPreparation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPreparation: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPreparation: TableInfo = TableInfo("preparation", _columnsPreparation,
            _foreignKeysPreparation, _indicesPreparation)
        val _existingPreparation: TableInfo = read(connection, "preparation")
        if (!_infoPreparation.equals(_existingPreparation)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |preparation(com.lantelin.study.data.PreparationEntity).
              | Expected:
              |""".trimMargin() + _infoPreparation + """
              |
              | Found:
              |""".trimMargin() + _existingPreparation)
        }
        // Reached only when all seven tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty because no FTS shadow tables or views are declared, so the tracker
    // watches just the seven named tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "profiles", "sessions",
        "attempts", "question_progress", "settings", "learning_progress", "preparation")
  }

  public override fun clearAllTables() {
    // false says no table has foreign keys, which holds because every foreign-key set above is
    // empty; all rows in the seven listed tables are cleared, profiles included.
    super.performClear(false, "profiles", "sessions", "attempts", "question_progress", "settings",
        "learning_progress", "preparation")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Registers, for StudyDao, whatever converter classes StudyDao_Impl reports as required.
    _typeConvertersMap.put(StudyDao::class, StudyDao_Impl.requiredConverters)
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs are declared, so the set is empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No auto migrations exist; every version step comes from hand-written Migration objects such
    // as those in StudyDatabase's companion.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built instance, so every caller shares one StudyDao_Impl per database
   * object.
   */
  public override fun dao(): StudyDao = _studyDao.value
}
