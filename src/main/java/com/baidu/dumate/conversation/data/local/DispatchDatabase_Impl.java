/*
 * Room database implementation that owns four tables: dispatch messages, per-session metadata,
 * feedback rows and input drafts. createOpenHelper wires a RoomOpenHelper whose delegate builds
 * the schema in a fresh file and drops it on destructive migration. When Room validates an
 * existing file, for example after migrations, the delegate compares each live table with its
 * expected columns, indices and keys. onOpen stores the live database and starts the invalidation
 * tracker, which watches the same four table names. Each DAO getter builds its implementation
 * once, passing this database, and later calls reuse that instance.
 */
package com.baidu.dumate.conversation.data.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DispatchDatabase_Impl extends DispatchDatabase {
  // Holds the DispatchMessageDao that messageDao() returns. Field names do not match the DAO
  // types, so follow the types.
  public volatile DispatchMessageDao sessionDao;

  // Holds the DispatchSessionMetaDao handed out by skillDao(); it is null until the first call and
  // volatile so other threads see the finished instance.
  public volatile DispatchSessionMetaDao messageDao;

  // Set lazily by feedbackDao() to a DispatchFeedbackDaoImpl bound to this database.
  public volatile FeedbackDao feedbackDao;

  // Holds the InputDraftDao that draftDao() returns.
  public volatile InputDraftDao draftDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper drives schema creation, migration and validation through this delegate, which
    // carries schema version 5. The first hash string after the delegate must equal the identity
    // hash written into room_master_table below. If the stored hash differs on open, Room refuses
    // the file rather than read tables of an unknown layout.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Column names, types and NOT NULL markers here must match the TableInfo built in
        // onValidateSchema exactly, or a database created by this very code would fail validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dispatch_messages` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `role` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `completed_at` INTEGER, `error` TEXT, `finish` TEXT, `parts_json` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `trace_id` TEXT, `query` TEXT, `cost_token` INTEGER, PRIMARY KEY(`id`))");
        // Composite index on session_id then sort_order; its name and column order are repeated in
        // the expected index set checked during validation.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dispatch_messages_session_id_sort_order` ON `dispatch_messages` (`session_id`, `sort_order`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dispatch_session_meta` (`session_id` TEXT NOT NULL, `device_id` TEXT, `device_name` TEXT, `workspace_name` TEXT, `directory` TEXT, `global_workspace_path` TEXT, `display_text` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`session_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dispatch_feedback` (`message_id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `is_like` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`message_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_dispatch_feedback_session_id` ON `dispatch_feedback` (`session_id`)");
        // quote_json carries DEFAULT '', so rows inserted without that column get an empty string;
        // validation expects the same default text.
        db.execSQL("CREATE TABLE IF NOT EXISTS `input_draft` (`session_id` TEXT NOT NULL, `text` TEXT NOT NULL, `skills_json` TEXT NOT NULL, `images_json` TEXT NOT NULL, `files_json` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `quote_json` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`session_id`))");
        // Room keeps the schema identity hash in one row of this table; INSERT OR REPLACE with a
        // fixed id overwrites that row, so re-creation never adds a second one.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b4715d8f4a750fbf31d8f9d245e8c667')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Tables are dropped first and registered callbacks are told afterwards, so
        // onDestructiveMigration sees an empty schema; Room then rebuilds it through
        // createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `dispatch_messages`");
        db.execSQL("DROP TABLE IF EXISTS `dispatch_session_meta`");
        db.execSQL("DROP TABLE IF EXISTS `dispatch_feedback`");
        db.execSQL("DROP TABLE IF EXISTS `input_draft`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Runs after createAllTables has built a fresh schema, so callbacks can seed data into
        // tables that already exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before the tracker is initialised and before callbacks run, so
        // both already reach the open database through this instance.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes Room's full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsDispatchMessages = new HashMap<String, TableInfo.Column>(12);
        // Column arguments are name, affinity, NOT NULL, primary key position and default. For
        // example, id is NOT NULL at key position 1 and is the only key column, while completed_at
        // below is nullable with position 0, meaning it is outside the key.
        _columnsDispatchMessages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("completed_at", new TableInfo.Column("completed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("finish", new TableInfo.Column("finish", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("parts_json", new TableInfo.Column("parts_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("trace_id", new TableInfo.Column("trace_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("query", new TableInfo.Column("query", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchMessages.put("cost_token", new TableInfo.Column("cost_token", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDispatchMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDispatchMessages = new HashSet<TableInfo.Index>(1);
        // Indices compare by name, uniqueness and ordered column list, so swapping session_id and
        // sort_order here or in the DDL breaks validation.
        _indicesDispatchMessages.add(new TableInfo.Index("index_dispatch_messages_session_id_sort_order", false, Arrays.asList("session_id", "sort_order")));
        final TableInfo _infoDispatchMessages = new TableInfo("dispatch_messages", _columnsDispatchMessages, _foreignKeysDispatchMessages, _indicesDispatchMessages);
        final TableInfo _existingDispatchMessages = TableInfo.read(db, "dispatch_messages");
        // equals compares columns, foreign keys and indices; a live table with, say, an extra
        // column or a missing index takes this branch.
        if (!_infoDispatchMessages.equals(_existingDispatchMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "dispatch_messages(com.baidu.dumate.conversation.data.local.DispatchMessageEntity).\n"
                  + " Expected:\n" + _infoDispatchMessages + "\n"
                  + " Found:\n" + _existingDispatchMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsDispatchSessionMeta = new HashMap<String, TableInfo.Column>(8);
        _columnsDispatchSessionMeta.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchSessionMeta.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchSessionMeta.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchSessionMeta.put("workspace_name", new TableInfo.Column("workspace_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchSessionMeta.put("directory", new TableInfo.Column("directory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchSessionMeta.put("global_workspace_path", new TableInfo.Column("global_workspace_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchSessionMeta.put("display_text", new TableInfo.Column("display_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchSessionMeta.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDispatchSessionMeta = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDispatchSessionMeta = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDispatchSessionMeta = new TableInfo("dispatch_session_meta", _columnsDispatchSessionMeta, _foreignKeysDispatchSessionMeta, _indicesDispatchSessionMeta);
        final TableInfo _existingDispatchSessionMeta = TableInfo.read(db, "dispatch_session_meta");
        if (!_infoDispatchSessionMeta.equals(_existingDispatchSessionMeta)) {
          return new RoomOpenHelper.ValidationResult(false, "dispatch_session_meta(com.baidu.dumate.conversation.data.local.DispatchSessionMetaEntity).\n"
                  + " Expected:\n" + _infoDispatchSessionMeta + "\n"
                  + " Found:\n" + _existingDispatchSessionMeta);
        }
        // message_id is the sole key column, matching PRIMARY KEY(`message_id`) in the DDL.
        final HashMap<String, TableInfo.Column> _columnsDispatchFeedback = new HashMap<String, TableInfo.Column>(4);
        _columnsDispatchFeedback.put("message_id", new TableInfo.Column("message_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchFeedback.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchFeedback.put("is_like", new TableInfo.Column("is_like", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDispatchFeedback.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDispatchFeedback = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDispatchFeedback = new HashSet<TableInfo.Index>(1);
        _indicesDispatchFeedback.add(new TableInfo.Index("index_dispatch_feedback_session_id", false, Arrays.asList("session_id")));
        final TableInfo _infoDispatchFeedback = new TableInfo("dispatch_feedback", _columnsDispatchFeedback, _foreignKeysDispatchFeedback, _indicesDispatchFeedback);
        final TableInfo _existingDispatchFeedback = TableInfo.read(db, "dispatch_feedback");
        if (!_infoDispatchFeedback.equals(_existingDispatchFeedback)) {
          return new RoomOpenHelper.ValidationResult(false, "dispatch_feedback(com.baidu.dumate.conversation.data.local.DispatchFeedbackEntity).\n"
                  + " Expected:\n" + _infoDispatchFeedback + "\n"
                  + " Found:\n" + _existingDispatchFeedback);
        }
        final HashMap<String, TableInfo.Column> _columnsInputDraft = new HashMap<String, TableInfo.Column>(7);
        _columnsInputDraft.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputDraft.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputDraft.put("skills_json", new TableInfo.Column("skills_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputDraft.put("images_json", new TableInfo.Column("images_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputDraft.put("files_json", new TableInfo.Column("files_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInputDraft.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the SQL literal '' with its quotes, in the form it takes after
        // DEFAULT in the CREATE TABLE statement.
        _columnsInputDraft.put("quote_json", new TableInfo.Column("quote_json", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInputDraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInputDraft = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInputDraft = new TableInfo("input_draft", _columnsInputDraft, _foreignKeysInputDraft, _indicesInputDraft);
        final TableInfo _existingInputDraft = TableInfo.read(db, "input_draft");
        if (!_infoInputDraft.equals(_existingInputDraft)) {
          return new RoomOpenHelper.ValidationResult(false, "input_draft(com.baidu.dumate.conversation.data.local.InputDraftEntity).\n"
                  + " Expected:\n" + _infoInputDraft + "\n"
                  + " Found:\n" + _existingInputDraft);
        }
        // Reached only when all four tables match their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b4715d8f4a750fbf31d8f9d245e8c667", "50d70a0a9575e3c3ccaa3c5e03b77202");
    // The helper receives this database's context, file name and the open callback above. Creating
    // it does not open the file; that happens when a readable or writable database is first
    // requested.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty. The tracker observes only
    // the four names listed, and any table added to the schema has to be added here as well for
    // observers to be notified.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dispatch_messages","dispatch_session_meta","dispatch_feedback","input_draft");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four DELETEs share one transaction, so a failure partway through leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dispatch_messages`");
      _db.execSQL("DELETE FROM `dispatch_session_meta`");
      _db.execSQL("DELETE FROM `dispatch_feedback`");
      _db.execSQL("DELETE FROM `input_draft`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends first. A full WAL checkpoint then moves pending pages into the main
      // file, and VACUUM runs only when no enclosing transaction remains, because SQLite cannot
      // vacuum inside one. Called within an outer transaction, this method deletes the rows but
      // does not compact the file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports;
    // DispatchFeedbackDaoImpl reports none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DispatchMessageDao.class, DispatchMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DispatchSessionMetaDao.class, DispatchSessionMetaDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FeedbackDao.class, DispatchFeedbackDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(InputDraftDao.class, InputDraftDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto migrations are declared, so both collections are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public DispatchMessageDao messageDao() {
    // Double-checked locking: the unsynchronised read serves the common case. The second null
    // check inside the lock stops two threads that both saw null from building two DAOs, and
    // volatile publishes the finished object to readers.
    if (sessionDao != null) {
      return sessionDao;
    } else {
      synchronized(this) {
        if(sessionDao == null) {
          sessionDao = new DispatchMessageDaoImpl(this);
        }
        return sessionDao;
      }
    }
  }

  @Override
  public DispatchSessionMetaDao skillDao() {
    // Same lazy pattern, stored in the messageDao field.
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          messageDao = new DispatchSessionMetaDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  @Override
  public InputDraftDao draftDao() {
    // Same once-only creation as messageDao().
    if (draftDao != null) {
      return draftDao;
    } else {
      synchronized(this) {
        if(draftDao == null) {
          draftDao = new InputDraftDaoImpl(this);
        }
        return draftDao;
      }
    }
  }

  @Override
  public FeedbackDao feedbackDao() {
    // Same once-only creation as messageDao().
    if (feedbackDao != null) {
      return feedbackDao;
    } else {
      synchronized(this) {
        if(feedbackDao == null) {
          feedbackDao = new DispatchFeedbackDaoImpl(this);
        }
        return feedbackDao;
      }
    }
  }
}
