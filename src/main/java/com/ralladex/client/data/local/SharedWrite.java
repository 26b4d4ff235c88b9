/*
 * Runs one fixed parameterised write on behalf of both DAO implementations. Each DAO builds one
 * instance per SQL string and calls execute with values in placeholder order; the result comes
 * back through the Continuation.
 */
package com.ralladex.client.data.local;

import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * An UPDATE or DELETE that the hand-written DAOs share: compiled once, then acquired, bound and run
 * in a transaction on each call.
 */
final class SharedWrite extends SharedSQLiteStatement {
  private final RoomDatabase __db;

  /**
   * SQL that createQuery hands to the base class when it compiles the statement.
   */
  private final String _query;

  SharedWrite(final RoomDatabase __db, final String _query) {
    super(__db);
    this.__db = __db;
    this._query = _query;
  }

  @Override
  public String createQuery() {
    return _query;
  }

  /**
   * Binds args in order (null as SQL NULL, a boolean as 1 or 0) and runs the statement. It is
   * released in the outer finally, even when the write throws; then endTransaction rolls back.
   */
  Object execute(final Object[] args, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = acquire();
        SimpleSQLiteQuery.bind(_stmt, args);
        try {
          __db.beginTransaction();
          try {
            // The changed-row count is discarded, so a write that matches no row still completes
            // normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          release(_stmt);
        }
      }
    }, $completion);
  }
}
