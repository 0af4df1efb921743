/*
 * Reads and writes rows of the dispatch_messages table through a RoomDatabase. An insertion
 * adapter binds twelve columns in the order its INSERT OR REPLACE statement lists them.
 * getMessages reads one session's rows by sort_order and replaces any parts_json above a byte
 * limit with '[]'. deleteBySessionId reuses a shared prepared statement, and replaceMessages runs
 * the interface's default body inside one transaction. Nullable Long values use the helpers in
 * this class, and nullable Strings use those of DispatchSessionMetaDaoImpl.
 */
package com.baidu.dumate.conversation.data.local;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DispatchMessageDaoImpl implements DispatchMessageDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DispatchMessageEntity> __insertionAdapterOfMessage;

  public final SharedSQLiteStatement __preparedStmtOfDeleteBySessionId;

  public DispatchMessageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<DispatchMessageEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final DispatchMessageEntity entity) {
        // Indexes 1 to 12 follow the column list in createQuery below, so a column can only move
        // in both places at once.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getSessionId());
        statement.bindString(3, entity.getRole());
        statement.bindLong(4, entity.getCreatedAt());
        bindNullable(statement, 5, entity.getCompletedAt());
        DispatchSessionMetaDaoImpl.bindNullable(statement, 6, entity.getError());
        DispatchSessionMetaDaoImpl.bindNullable(statement, 7, entity.getFinish());
        statement.bindString(8, entity.getPartsJson());
        statement.bindLong(9, entity.getSortOrder());
        DispatchSessionMetaDaoImpl.bindNullable(statement, 10, entity.getTraceId());
        DispatchSessionMetaDaoImpl.bindNullable(statement, 11, entity.getQuery());
        bindNullable(statement, 12, entity.getCostToken());
      }

      @NonNull
      @Override
      public String createQuery() {
        // A row that conflicts on a unique key is replaced rather than making the insert fail.
        return "INSERT OR REPLACE INTO `dispatch_messages` (`id`,`session_id`,`role`,`created_at`,`completed_at`,`error`,`finish`,`parts_json`,`sort_order`,`trace_id`,`query`,`cost_token`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // One compiled statement is reused. Each use must acquire it and then release it, as
    // deleteBySessionId does.
    this.__preparedStmtOfDeleteBySessionId = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        return "DELETE FROM dispatch_messages WHERE session_id = ?";
      }
    };
  }

  // A null Long is stored as SQL NULL, not 0.
  private static void bindNullable(SupportSQLiteStatement statement, int index, Long value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindLong(index, value);
    }
  }

  private static Long getNullableLong(Cursor cursor, int index) {
    // Checks isNull first so a stored NULL comes back as null, kept apart from 0.
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  @Override
  public List<DispatchMessageEntity> getMessages(final String sessionId, final long maxPartsBytes) {
    // Casting to BLOB makes length count bytes, not characters. For example, with maxPartsBytes
    // 1000, a 1500-byte parts_json is read as '[]', while one of exactly 1000 bytes is kept. The
    // row itself is still returned.
    final String _sql = "SELECT id, session_id, role, created_at, completed_at, error, finish, "
        + "CASE WHEN length(CAST(parts_json AS BLOB)) > ? THEN '[]' ELSE parts_json END AS parts_json, "
        + "sort_order, trace_id, `query`, cost_token "
        + "FROM dispatch_messages WHERE session_id = ? ORDER BY sort_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Index 1 is maxPartsBytes because the CASE placeholder comes before the WHERE one.
    _statement.bindLong(1, maxPartsBytes);
    _statement.bindString(2, sessionId);
    this.__db.assertNotSuspendingTransaction();
    // Called with no cancellation signal.
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      // The columns come in the order the SELECT names them.
      final List<DispatchMessageEntity> _result = new ArrayList<DispatchMessageEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DispatchMessageEntity(
            _cursor.getString(0),
            _cursor.getString(1),
            _cursor.getString(2),
            _cursor.getLong(3),
            getNullableLong(_cursor, 4),
            DispatchSessionMetaDaoImpl.getNullableString(_cursor, 5),
            DispatchSessionMetaDaoImpl.getNullableString(_cursor, 6),
            _cursor.getString(7),
            _cursor.getInt(8),
            DispatchSessionMetaDaoImpl.getNullableString(_cursor, 9),
            DispatchSessionMetaDaoImpl.getNullableString(_cursor, 10),
            getNullableLong(_cursor, 11)));
      }
      return _result;
    } finally {
      // Runs even when reading a row throws, so the cursor is closed and the query object is
      // released.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<DispatchMessageEntity> messages) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The whole list goes in one transaction. If any row fails, no row of the batch is
      // committed. An empty list writes nothing.
      this.__insertionAdapterOfMessage.insert(messages);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteBySessionId(final String sessionId) {
    this.__db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after it
    // ends.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteBySessionId.acquire();
    _stmt.bindString(1, sessionId);
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteBySessionId.release(_stmt);
    }
  }

  @Override
  public void replaceMessages(final String sessionId, final List<DispatchMessageEntity> messages) {
    // The steps of the interface's default replaceMessages commit together or not at all. With
    // Android's nested transactions, inner begin and end calls commit only with this outer one.
    this.__db.beginTransaction();
    try {
      DispatchMessageDao.DefaultImpls.replaceMessages(this, sessionId, messages);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
