/*
 * Defines the Room database that holds dispatch messages, session metadata, feedback and input
 * drafts, and hands out one shared instance per process. Callers go through getDatabase, which
 * builds the database lazily from the application context. It also registers the four schema
 * migrations, so an existing file at any version from 1 to 4 is upgraded step by step to version
 * 5.
 */
package com.baidu.dumate.conversation.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// ========== 数据库 ==========

@Database(
    entities = [DispatchMessageEntity::class, DispatchSessionMetaEntity::class, DispatchFeedbackEntity::class, InputDraftEntity::class],
    version = 5,
    exportSchema = false
)
abstract class DispatchDatabase : RoomDatabase() {
    abstract fun draftDao(): InputDraftDao
    abstract fun skillDao(): DispatchSessionMetaDao
    abstract fun feedbackDao(): FeedbackDao
    abstract fun messageDao(): DispatchMessageDao

    companion object {
        /** 1 -> 2：新增输入框草稿表。 */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `input_draft` (
                        `session_id` TEXT NOT NULL,
                        `text` TEXT NOT NULL,
                        `skills_json` TEXT NOT NULL,
                        `images_json` TEXT NOT NULL,
                        `files_json` TEXT NOT NULL,
                        `updated_at` INTEGER NOT NULL,
                        PRIMARY KEY(`session_id`)
                    )
                    """.trimIndent()
                )
            }
        }

        /** 2 -> 3：消息表新增 finish 列。 */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is added as nullable with no default, so rows written before version
                // 3 read back finish as null.
                db.execSQL("ALTER TABLE `dispatch_messages` ADD COLUMN `finish` TEXT")
            }
        }

        /** 3 -> 4：消息表新增 traceId / query / costToken 三列（可空）。 */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `dispatch_messages` ADD COLUMN `trace_id` TEXT")
                db.execSQL("ALTER TABLE `dispatch_messages` ADD COLUMN `query` TEXT")
                db.execSQL("ALTER TABLE `dispatch_messages` ADD COLUMN `cost_token` INTEGER")
            }
        }

        /** 4 -> 5：草稿表新增 quote_json 列。 */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only accepts ADD COLUMN with NOT NULL when a default is given, so
                // existing draft rows are filled with that default.
                db.execSQL(
                    "ALTER TABLE `input_draft` ADD COLUMN `quote_json` TEXT NOT NULL DEFAULT ''"
                )
            }
        }
        /**
         * Volatile, so a thread that reads it outside the lock sees an instance fully published by
         * the thread that built it.
         */
        @Volatile private var instance: DispatchDatabase? = null

        fun getDatabase(context: Context): DispatchDatabase {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // that both saw null from building two databases.
            return instance ?: synchronized(this) {
                // Using applicationContext keeps the singleton from holding on to an Activity
                // passed in as context.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    DispatchDatabase::class.java,
                    "dispatch_messages.db"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    .build().also { instance = it }
            }
        }
    }
}
