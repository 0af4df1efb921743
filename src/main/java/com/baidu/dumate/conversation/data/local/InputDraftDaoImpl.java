/*
 * Keeps one input draft per session in the input_draft table through Room. A draft holds its text,
 * skills, images, files and quote as JSON strings, plus an update time. insert uses INSERT OR
 * REPLACE, so saving a draft again replaces the conflicting row, and get reads the draft back or
 * returns null. Two shared delete statements are prepared once in the constructor: one removes a
 * single session's draft, and the other removes every draft updated before a threshold. Each write
 * runs in its own transaction and rolls back if its statement throws.
 */
package com.baidu.dumate.conversation.data.local;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InputDraftDaoImpl implements InputDraftDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<InputDraftEntity> __insertionAdapterOfInputDraft;

  // The shared statements are prepared once and reused. Each acquire must be paired with a release
  // so the statement can be handed out again on the next call.
  public final SharedSQLiteStatement __preparedStmtOfDeleteBySessionId;

  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public InputDraftDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInputDraft = new EntityInsertionAdapter<InputDraftEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement, final InputDraftEntity entity) {
        // Every column except updated_at is bound as a string. quote_json is bound last at index
        // 7, matching its position at the end of the column list in createQuery.
        statement.bindString(1, entity.getSessionId());
        statement.bindString(2, entity.getText());
        statement.bindString(3, entity.getSkillsJson());
        statement.bindString(4, entity.getImagesJson());
        statement.bindString(5, entity.getFilesJson());
        statement.bindLong(6, entity.getUpdatedAt());
        statement.bindString(7, entity.getQuoteJson());
      }

      @NonNull
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `input_draft` (`session_id`,`text`,`skills_json`,`images_json`,`files_json`,`updated_at`,`quote_json`) VALUES (?,?,?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDeleteBySessionId = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        return "DELETE FROM input_draft WHERE session_id = ?";
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        return "DELETE FROM input_draft WHERE updated_at < ?";
      }
    };
  }

  @Override
  public void insert(final InputDraftEntity entity) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfInputDraft.insert(entity);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public InputDraftEntity get(final String sessionId) {
    // Returns the first row for the session, or null when there is none. The finally block closes
    // the cursor and releases the query on both paths.
    final String _sql = "SELECT * FROM input_draft WHERE session_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, sessionId);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Columns are read by name, so the SELECT * order does not have to match this argument
      // order, where quote_json comes after updated_at.
      return new InputDraftEntity(
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "session_id")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "text")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "skills_json")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "images_json")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "files_json")),
          _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "quote_json")));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySessionId(final String sessionId) {
    this.__db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens. It is released in finally
    // after the transaction ends, so it returns to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteBySessionId.acquire();
    _stmt.bindString(1, sessionId);
    this.__db.beginTransaction();
    try {
      // Deleting for a session that has no draft affects zero rows and is not an error.
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteBySessionId.release(_stmt);
    }
  }

  @Override
  public void deleteOlderThan(final long threshold) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteOlderThan.acquire();
    // Only rows whose updated_at is strictly below the threshold are removed. With a threshold of
    // 1000, a draft at 999 is deleted and one at exactly 1000 is kept.
    _stmt.bindLong(1, threshold);
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  // Every column is text or a long, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
