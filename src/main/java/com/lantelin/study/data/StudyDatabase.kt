/*
 * Declares the Room database over seven entity tables at schema version 4, along with the
 * hand-written steps that bring older files up to it. Upgrades run as a chain 1→2→3→4. Step 1→2
 * adds settings and a learning_progress table keyed only by exerciseId. Step 2→3 adds a
 * preparation table keyed by an integer id. Step 3→4 rebuilds both of those so they are keyed by
 * profile.
 */
package com.lantelin.study.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [ProfileEntity::class, SessionEntity::class, AttemptEntity::class, ProgressEntity::class, SettingsEntity::class, LearningProgressEntity::class, PreparationEntity::class],
    version = 4,
    exportSchema = true,
)
abstract class StudyDatabase : RoomDatabase() {
    abstract fun dao(): StudyDao

    companion object {
        /**
         * SQLite cannot change a primary key in place, so each table is rebuilt: create a
         * profile-keyed copy, copy the rows, drop the old table, then rename the copy to the old
         * name.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE `learning_progress_profiles` (`exerciseId` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `independent` INTEGER NOT NULL, `assisted` INTEGER NOT NULL, `lastPracticed` INTEGER NOT NULL, `profileId` TEXT NOT NULL, PRIMARY KEY(`profileId`, `exerciseId`))")
                // The SELECT fills columns by position, so the literal 'default' lands in
                // profileId, the last column; every existing row becomes owned by that profile.
                db.execSQL("INSERT INTO `learning_progress_profiles` SELECT `exerciseId`, `attempts`, `independent`, `assisted`, `lastPracticed`, 'default' FROM `learning_progress`")
                db.execSQL("DROP TABLE `learning_progress`")
                db.execSQL("ALTER TABLE `learning_progress_profiles` RENAME TO `learning_progress`")

                db.execSQL("CREATE TABLE `preparation_profiles` (`profileId` TEXT NOT NULL, `stateJson` TEXT NOT NULL, PRIMARY KEY(`profileId`))")
                // Only the row with id 1 is carried over, so the rebuilt preparation table holds
                // at most one row after this step, keyed 'default'.
                db.execSQL("INSERT INTO `preparation_profiles` SELECT 'default', `stateJson` FROM `preparation` WHERE `id` = 1")
                db.execSQL("DROP TABLE `preparation`")
                db.execSQL("ALTER TABLE `preparation_profiles` RENAME TO `preparation`")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `preparation` (`id` INTEGER NOT NULL, `stateJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `preferencesJson` TEXT NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `learning_progress` (`exerciseId` TEXT NOT NULL, `attempts` INTEGER NOT NULL, `independent` INTEGER NOT NULL, `assisted` INTEGER NOT NULL, `lastPracticed` INTEGER NOT NULL, PRIMARY KEY(`exerciseId`))")
            }
        }
    }
}
