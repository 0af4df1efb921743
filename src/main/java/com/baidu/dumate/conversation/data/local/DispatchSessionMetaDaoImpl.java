/*
 * Stores and reads one metadata row per dispatch session in the dispatch_session_meta table
 * through Room. The constructor builds an insertion adapter whose statement is INSERT OR REPLACE,
 * so upsert either writes a new row or replaces a row that conflicts on a key. getBySessionId
 * reads at most one row back into an entity. The two static helpers map Java null to SQL NULL and
 * back for the five optional text columns.
 */
package com.baidu.dumate.conversation.data.local;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DispatchSessionMetaDaoImpl implements DispatchSessionMetaDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DispatchSessionMetaEntity> __insertionAdapterOfSessionMeta;

  public DispatchSessionMetaDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSessionMeta = new EntityInsertionAdapter<DispatchSessionMetaEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final DispatchSessionMetaEntity entity) {
        // Parameter indexes 1 to 8 follow the column order in createQuery. Session id, display
        // text and update time are bound directly, and the other five columns go through
        // bindNullable.
        statement.bindString(1, entity.getSessionId());
        bindNullable(statement, 2, entity.getDeviceId());
        bindNullable(statement, 3, entity.getDeviceName());
        bindNullable(statement, 4, entity.getWorkspaceName());
        bindNullable(statement, 5, entity.getDirectory());
        bindNullable(statement, 6, entity.getGlobalWorkspacePath());
        statement.bindString(7, entity.getDisplayText());
        statement.bindLong(8, entity.getUpdatedAt());
      }

      @NonNull
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dispatch_session_meta` (`session_id`,`device_id`,`device_name`,`workspace_name`,`directory`,`global_workspace_path`,`display_text`,`updated_at`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
  }

  // A null value is bound as SQL NULL and any other value as its string, so an absent optional
  // field is stored as NULL.
  static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // This is the reading side of bindNullable. It returns null for an SQL NULL and the stored
  // string otherwise.
  static String getNullableString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  @Override
  public DispatchSessionMetaEntity getBySessionId(final String sessionId) {
    // LIMIT 1 together with moveToFirst returns the first matching row, or null when no row has
    // this session id.
    final String _sql = "SELECT * FROM dispatch_session_meta WHERE session_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, sessionId);
    // Room checks that this blocking call is not made from inside a suspending transaction.
    this.__db.assertNotSuspendingTransaction();
    // The cursor is read directly, with no in-memory copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Each column is found by name, so the order of SELECT * does not matter. A column missing
      // from the table makes getColumnIndexOrThrow throw.
      return new DispatchSessionMetaEntity(
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "session_id")),
          getNullableString(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "device_id")),
          getNullableString(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "device_name")),
          getNullableString(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_name")),
          getNullableString(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "directory")),
          getNullableString(_cursor, CursorUtil.getColumnIndexOrThrow(_cursor, "global_workspace_path")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "display_text")),
          _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at")));
    } finally {
      // The cursor is closed and the pooled query is released on both paths, including the null
      // return.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void upsert(final DispatchSessionMetaEntity entity) {
    // The insert runs in its own transaction. If insert throws, setTransactionSuccessful is
    // skipped, so endTransaction rolls the write back.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfSessionMeta.insert(entity);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  // Every column is text or a long, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
