/*
 * Implements WithdrawalDao with Room over a withdrawals table. upsertAll and clearAll are suspend
 * writes that CoroutinesRoom.execute runs on Room's transaction dispatcher, and each also wraps
 * its work in its own begin, mark-successful and end transaction steps. observeAll returns a Flow
 * that re-reads and re-maps every row whenever the withdrawals table is written. The upsertion
 * adapter and the shared DELETE statement are built once in the constructor and reused by every
 * call, while observeAll holds one pooled query for as long as its Flow lives.
 */
package com.ralladex.client.data.local;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import kotlin.Unit;
import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityUpsertionAdapter;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WithdrawalDao_Impl implements WithdrawalDao {
  private final RoomDatabase __db;

  // Insert adapter with an UPDATE-by-id fallback; both halves bind the same seven columns, and the
  // update binds id again in slot 8 for its WHERE clause.
  private final EntityUpsertionAdapter<WithdrawalEntity> __upsertionAdapterOfWithdrawalEntity;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public WithdrawalDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfWithdrawalEntity = new EntityUpsertionAdapter<WithdrawalEntity>(new EntityInsertionAdapter<WithdrawalEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `withdrawals` (`id`,`coins`,`amount`,`paymentMethod`,`status`,`createdAt`,`processedAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final WithdrawalEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getCoins());
        // amount goes through bindDouble here and comes back through getDouble in observeAll, so
        // it carries binary floating-point precision rather than exact decimals.
        statement.bindDouble(3, entity.getAmount());
        statement.bindString(4, entity.getPaymentMethod());
        statement.bindString(5, entity.getStatus());
        statement.bindString(6, entity.getCreatedAt());
        // processedAt is the only nullable column here; a null binds SQL NULL, and the isNull
        // check in observeAll restores it as null.
        if (entity.getProcessedAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getProcessedAt());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<WithdrawalEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `withdrawals` SET `id` = ?,`coins` = ?,`amount` = ?,`paymentMethod` = ?,`status` = ?,`createdAt` = ?,`processedAt` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final WithdrawalEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getCoins());
        statement.bindDouble(3, entity.getAmount());
        statement.bindString(4, entity.getPaymentMethod());
        statement.bindString(5, entity.getStatus());
        statement.bindString(6, entity.getCreatedAt());
        if (entity.getProcessedAt() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getProcessedAt());
        }
        statement.bindString(8, entity.getId());
      }
    });
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM withdrawals";
      }
    };
  }

  @Override
  public Object upsertAll(final List<WithdrawalEntity> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The whole list is written in one transaction: a conflicting insert falls back to an
        // update by id, and any other exception rolls back every row. An empty list commits
        // without writing anything.
        __db.beginTransaction();
        try {
          __upsertionAdapterOfWithdrawalEntity.upsert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction opens and released in the outer finally, so the shared
        // DELETE is returned even when the delete or the transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            // Skipped when the delete throws; endTransaction then rolls back and the withdrawals
            // rows stay.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<WithdrawalEntity>> observeAll() {
    // createdAt is bound as a string, so DESC orders rows by string comparison; they come newest
    // first only if the stored format sorts chronologically as text.
    final String _sql = "SELECT * FROM withdrawals ORDER BY createdAt DESC";
    // Held for the whole life of the Flow because the Callable re-runs after each write to
    // withdrawals; finalize releases it, while each run closes only its own cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"withdrawals"}, new Callable<List<WithdrawalEntity>>() {
      @Override
      public List<WithdrawalEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "coins");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfPaymentMethod = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentMethod");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfProcessedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "processedAt");
          // The list is sized from the row count; an empty table emits an empty list rather than
          // null.
          final List<WithdrawalEntity> _result = new ArrayList<WithdrawalEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WithdrawalEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCoins;
            _tmpCoins = _cursor.getLong(_cursorIndexOfCoins);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final String _tmpPaymentMethod;
            _tmpPaymentMethod = _cursor.getString(_cursorIndexOfPaymentMethod);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final String _tmpProcessedAt;
            if (_cursor.isNull(_cursorIndexOfProcessedAt)) {
              _tmpProcessedAt = null;
            } else {
              _tmpProcessedAt = _cursor.getString(_cursorIndexOfProcessedAt);
            }
            _item = new WithdrawalEntity(_tmpId,_tmpCoins,_tmpAmount,_tmpPaymentMethod,_tmpStatus,_tmpCreatedAt,_tmpProcessedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Empty because the columns are bound and read directly as String, long and double values, so no
  // converter classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
