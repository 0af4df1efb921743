/*
 * Room DAO implementation that saves, deletes and lists rows in dispatch_feedback, each keyed by
 * message id and carrying a session id, a liked flag and an update time. Writes run inside a
 * transaction on the shared RoomDatabase and reuse statements compiled once in the constructor,
 * acquired per call and released afterwards. Reads bind the session id to a pooled query and map
 * each cursor row to a DispatchFeedbackEntity, closing the cursor and releasing the query in a
 * finally block.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DispatchFeedbackDaoImpl implements FeedbackDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DispatchFeedbackEntity> __insertionAdapterOfFeedbackEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByMessageId;

  public final SharedSQLiteStatement __preparedStmtOfDeleteBySessionId;

  public DispatchFeedbackDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds entity fields to the four placeholders in column order; a null id is bound as SQL NULL
    // rather than skipped, which keeps later positions aligned.
    this.__insertionAdapterOfFeedbackEntity = new EntityInsertionAdapter<DispatchFeedbackEntity>(__db) {
      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final DispatchFeedbackEntity entity) {
        if (entity.getMessageId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getMessageId());
        }
        if (entity.getSessionId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getSessionId());
        }
        // Booleans are stored as integers: true becomes 1 and false 0, the form the reader turns
        // back with != 0.
        final int _tmp = entity.isLike() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getUpdatedAt());
      }

      @NonNull
      @Override
      public String createQuery() {
        // message_id is the primary key, so saving feedback for a message that already has a row
        // replaces that row; each message keeps at most one feedback entry.
        return "INSERT OR REPLACE INTO `dispatch_feedback` (`message_id`,`session_id`,`is_like`,`updated_at`) VALUES (?,?,?,?)";
      }
    };
    // Compiled once and shared; each use must acquire it and release it afterwards so the next
    // call can reuse it.
    this.__preparedStmtOfDeleteByMessageId = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dispatch_feedback WHERE message_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBySessionId = new SharedSQLiteStatement(__db) {
      @NonNull
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dispatch_feedback WHERE session_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final DispatchFeedbackEntity entity) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfFeedbackEntity.insert(entity);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void deleteFeedback(final String messageId) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByMessageId.acquire();
    if (messageId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, messageId);
    }
    // The bound delete runs in a transaction; if no row has that id, nothing is deleted and no
    // error is raised.
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      // Release follows the end of the transaction, even on failure, and returns the statement for
      // reuse.
      this.__preparedStmtOfDeleteByMessageId.release(_stmt);
    }
  }

  @Override
  public List<DispatchFeedbackEntity> getFeedbackBySession(final String sessionId) {
    final String _sql = "SELECT * FROM dispatch_feedback WHERE session_id = ?";
    // Pooled query with one argument slot, released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      // Columns are located by name, so SELECT * maps correctly whatever order the table's columns
      // are in.
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "is_like");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final List<DispatchFeedbackEntity> _result = new ArrayList<DispatchFeedbackEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DispatchFeedbackEntity _item;
        final String _tmpMessageId;
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _tmpMessageId = null;
        } else {
          _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final boolean _tmpIsLike;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLike);
        // Any non-zero stored value reads as liked: 1 gives true and 0 gives false.
        _tmpIsLike = _tmp != 0;
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _item = new DispatchFeedbackEntity(_tmpMessageId,_tmpSessionId,_tmpIsLike,_tmpUpdatedAt);
        _result.add(_item);
      }
      // A session with no feedback yields an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because the boolean is converted inline.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
