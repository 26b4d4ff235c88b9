/*
 * Implements WalletDao with Room over a wallet table, whose reads return at most one row, and a
 * wallet_transactions table. Each suspend method hands a Callable to CoroutinesRoom.execute, which
 * runs it on Room's query or transaction dispatcher and resumes the caller with its result. The
 * write methods pass true and also wrap their work in their own beginTransaction/endTransaction
 * pair. observe and observeTransactions instead return Flows that re-run their query whenever Room
 * reports a write to the named table. The write paths reuse DELETE statements and upsertion
 * adapters built once in the constructor; the read paths take a pooled RoomSQLiteQuery that must
 * be released after use.
 */
package com.ralladex.client.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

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
import androidx.room.util.StringUtil;
import androidx.room.EntityUpsertionAdapter;
import kotlinx.coroutines.flow.Flow;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WalletDao_Impl implements WalletDao {
  // Database that every statement, query and transaction in this class runs against; the shared
  // statements and adapters below are bound to it in the constructor.
  private final RoomDatabase __db;

  // One compiled DELETE for the wallet table, handed out by acquire and returned by release; every
  // acquire must be paired with a release so the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfClearWallet;

  private final SharedSQLiteStatement __preparedStmtOfClearTransactions;

  // Pairs an INSERT adapter with an UPDATE-by-id adapter for wallet rows; both halves bind the
  // same seven columns in the same order.
  private final EntityUpsertionAdapter<WalletEntity> __upsertionAdapterOfWalletEntity;

  // Same insert-then-update pairing for wallet_transactions rows, matched on id.
  private final EntityUpsertionAdapter<WalletTransactionEntity> __upsertionAdapterOfWalletTransactionEntity;

  public WalletDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfClearWallet = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM wallet";
      }
    };
    this.__preparedStmtOfClearTransactions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM wallet_transactions";
      }
    };
    this.__upsertionAdapterOfWalletEntity = new EntityUpsertionAdapter<WalletEntity>(new EntityInsertionAdapter<WalletEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `wallet` (`id`,`totalCoins`,`lifetimeCoins`,`pendingCoins`,`withdrawnCoins`,`updatedAt`,`lastServerCoins`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final WalletEntity entity) {
        // Bind positions are 1-based and follow the column list in createQuery, so adding a column
        // means changing the query string and every bind index together.
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getTotalCoins());
        statement.bindLong(3, entity.getLifetimeCoins());
        statement.bindLong(4, entity.getPendingCoins());
        statement.bindLong(5, entity.getWithdrawnCoins());
        statement.bindString(6, entity.getUpdatedAt());
        statement.bindLong(7, entity.getLastServerCoins());
      }
    }, new EntityDeletionOrUpdateAdapter<WalletEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `wallet` SET `id` = ?,`totalCoins` = ?,`lifetimeCoins` = ?,`pendingCoins` = ?,`withdrawnCoins` = ?,`updatedAt` = ?,`lastServerCoins` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final WalletEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getTotalCoins());
        statement.bindLong(3, entity.getLifetimeCoins());
        statement.bindLong(4, entity.getPendingCoins());
        statement.bindLong(5, entity.getWithdrawnCoins());
        statement.bindString(6, entity.getUpdatedAt());
        statement.bindLong(7, entity.getLastServerCoins());
        // Slot 8 is the WHERE id = ? placeholder, so the id is bound twice: once to rewrite id
        // with the same value and once to select the row to update.
        statement.bindString(8, entity.getId());
      }
    });
    this.__upsertionAdapterOfWalletTransactionEntity = new EntityUpsertionAdapter<WalletTransactionEntity>(new EntityInsertionAdapter<WalletTransactionEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `wallet_transactions` (`id`,`coins`,`type`,`reference`,`createdDate`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final WalletTransactionEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getCoins());
        statement.bindString(3, entity.getType());
        // reference is the only nullable column in this table; bindNull stores SQL NULL, which
        // observeTransactions turns back into a Java null through its isNull check.
        if (entity.getReference() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getReference());
        }
        statement.bindString(5, entity.getCreatedDate());
      }
    }, new EntityDeletionOrUpdateAdapter<WalletTransactionEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `wallet_transactions` SET `id` = ?,`coins` = ?,`type` = ?,`reference` = ?,`createdDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final WalletTransactionEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getCoins());
        statement.bindString(3, entity.getType());
        if (entity.getReference() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getReference());
        }
        statement.bindString(5, entity.getCreatedDate());
        statement.bindString(6, entity.getId());
      }
    });
  }

  @Override
  public Object clearTransactions(final Continuation<? super Unit> $completion) {
    // Passing true runs the Callable as a write on Room's transaction dispatcher. As with any
    // suspend function called from Java, the returned Object is either the result or the
    // coroutine-suspended marker.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens and released in the outer
        // finally, so it is returned even if beginTransaction or the DELETE throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearTransactions.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            // If executeUpdateDelete throws, this step is skipped, so endTransaction rolls back
            // and wallet_transactions is left unchanged.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearTransactions.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every wallet row in one transaction, in the same order of steps as clearTransactions:
  // acquire, begin, delete, mark successful, end, release.
  @Override
  public Object clearWallet(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearWallet.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearWallet.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the first row SQLite yields from wallet, or null when the table is empty. Because the
  // query has LIMIT 1 and no ORDER BY, it does not fix which row comes back when several exist.
  @Override
  public Object get(final Continuation<? super WalletEntity> $completion) {
    final String _sql = "SELECT * FROM wallet LIMIT 1";
    // The second argument is 0 because the SQL has no placeholders; the finally block below
    // releases this pooled query once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<WalletEntity>() {
      @Override
      public WalletEntity call() throws Exception {
        // Passing false means the cursor is not copied into memory first; it is read and closed
        // within this call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up by name once, before any row is read; a missing column
          // throws IllegalArgumentException instead of reading the wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTotalCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCoins");
          final int _cursorIndexOfLifetimeCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "lifetimeCoins");
          final int _cursorIndexOfPendingCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingCoins");
          final int _cursorIndexOfWithdrawnCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "withdrawnCoins");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfLastServerCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerCoins");
          final WalletEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpTotalCoins;
            _tmpTotalCoins = _cursor.getLong(_cursorIndexOfTotalCoins);
            final long _tmpLifetimeCoins;
            _tmpLifetimeCoins = _cursor.getLong(_cursorIndexOfLifetimeCoins);
            final long _tmpPendingCoins;
            _tmpPendingCoins = _cursor.getLong(_cursorIndexOfPendingCoins);
            final long _tmpWithdrawnCoins;
            _tmpWithdrawnCoins = _cursor.getLong(_cursorIndexOfWithdrawnCoins);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final long _tmpLastServerCoins;
            _tmpLastServerCoins = _cursor.getLong(_cursorIndexOfLastServerCoins);
            _result = new WalletEntity(_tmpId,_tmpTotalCoins,_tmpLifetimeCoins,_tmpPendingCoins,_tmpWithdrawnCoins,_tmpUpdatedAt,_tmpLastServerCoins);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released here because this Callable is its last user; each call to
          // get acquires a new one.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object hasAnyTransaction(final Continuation<? super Boolean> $completion) {
    // EXISTS yields exactly one row holding 0 or 1, and the inner LIMIT 1 lets SQLite stop at the
    // first match.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM wallet_transactions LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0) != 0;
          } else {
            // Reached only if the cursor has no row at all, which the EXISTS query does not
            // produce; the method then reports false.
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Emits the same wallet row as get, or null, and re-queries after each write Room sees on the
  // wallet table; writes to wallet_transactions do not re-trigger it.
  @Override
  public Flow<WalletEntity> observe() {
    final String _sql = "SELECT * FROM wallet LIMIT 1";
    // Acquired once for the whole life of the Flow because the Callable runs again after every
    // invalidation; finalize releases it, not each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"wallet"}, new Callable<WalletEntity>() {
      @Override
      public WalletEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTotalCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCoins");
          final int _cursorIndexOfLifetimeCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "lifetimeCoins");
          final int _cursorIndexOfPendingCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingCoins");
          final int _cursorIndexOfWithdrawnCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "withdrawnCoins");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfLastServerCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "lastServerCoins");
          final WalletEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpTotalCoins;
            _tmpTotalCoins = _cursor.getLong(_cursorIndexOfTotalCoins);
            final long _tmpLifetimeCoins;
            _tmpLifetimeCoins = _cursor.getLong(_cursorIndexOfLifetimeCoins);
            final long _tmpPendingCoins;
            _tmpPendingCoins = _cursor.getLong(_cursorIndexOfPendingCoins);
            final long _tmpWithdrawnCoins;
            _tmpWithdrawnCoins = _cursor.getLong(_cursorIndexOfWithdrawnCoins);
            final String _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            final long _tmpLastServerCoins;
            _tmpLastServerCoins = _cursor.getLong(_cursorIndexOfLastServerCoins);
            _result = new WalletEntity(_tmpId,_tmpTotalCoins,_tmpLifetimeCoins,_tmpPendingCoins,_tmpWithdrawnCoins,_tmpUpdatedAt,_tmpLastServerCoins);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run; releasing the statement here would leave the
          // next re-query without it.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<WalletTransactionEntity>> observeTransactions() {
    // createdDate is bound as a string, so DESC sorts by string comparison; rows come newest first
    // only when the stored format puts dates in chronological order as text, as ISO 8601 does.
    final String _sql = "SELECT * FROM wallet_transactions ORDER BY createdDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"wallet_transactions"}, new Callable<List<WalletTransactionEntity>>() {
      @Override
      public List<WalletTransactionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "coins");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "reference");
          final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
          // The list is sized from the row count; an empty table emits an empty list, never null.
          final List<WalletTransactionEntity> _result = new ArrayList<WalletTransactionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WalletTransactionEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final long _tmpCoins;
            _tmpCoins = _cursor.getLong(_cursorIndexOfCoins);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpReference;
            // Checks for NULL before getString so that a stored NULL reference comes back as null,
            // matching the bindNull path on write.
            if (_cursor.isNull(_cursorIndexOfReference)) {
              _tmpReference = null;
            } else {
              _tmpReference = _cursor.getString(_cursorIndexOfReference);
            }
            final String _tmpCreatedDate;
            _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
            _item = new WalletTransactionEntity(_tmpId,_tmpCoins,_tmpType,_tmpReference,_tmpCreatedDate);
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

  // Returns the ids from the input that already exist in wallet_transactions, in whatever order
  // SQLite returns them. For ids ["a","b","c"] with only "b" stored, the SQL ends in IN (?,?,?)
  // and the result is ["b"]. An id repeated in the input still matches its row only once.
  @Override
  public Object transactionIdsIn(final List<String> ids,
      final Continuation<? super List<String>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT id FROM wallet_transactions WHERE id IN (");
    final int _inputSize = ids.size();
    // Appends one comma-separated ? per id, for example ?,?,? for three ids, so the placeholder
    // count always equals the number of binds in the loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count given here is the same list size used to build the placeholders, so every
    // ? has a slot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Binding runs on the calling thread before execute, so the ids list is read now; changing it
    // later does not affect this query.
    for (String _item : ids) {
      _statement.bindString(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final WalletEntity wallet, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Insert first; on a constraint conflict fall back to an update.
          // Any other exception, or one from the update, skips setTransactionSuccessful, so
          // the whole upsert rolls back.
          // The update matches on id and overwrites every other column, including
          // lastServerCoins.
          __upsertionAdapterOfWalletEntity.upsert(wallet);
          // Reached only when the upsert returns normally; endTransaction in the finally then
          // commits the row.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes every item in one transaction, so an exception partway through rolls back all of them;
  // an empty list commits without writing anything.
  @Override
  public Object upsertTransactions(final List<WalletTransactionEntity> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfWalletTransactionEntity.upsert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Empty because the bind and read code here works only with String and long values directly, so
  // no converter classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
